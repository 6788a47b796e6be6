/*
 * A RecyclerView that lays out frame choices in one horizontal row and builds the frame lists it
 * shows. loadPresetFrames and loadTextureFrames each build a fixed set of FrameItem entries and
 * pass them to setListData, which copies them and installs a fresh FrameAdapter. The handler is
 * kept here and reapplied to each new adapter, so setActionHandler may be called before or after a
 * list is loaded. Texture entries read their new flags from EditPreferences keyed by label, the
 * keys the adapter writes when a new frame is first tapped.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norremex.android.R;
import com.norremex.android.editing.EditPreferences;

import java.util.ArrayList;

/**
 * 프레임 선택 목록
 */
public class FrameListView extends RecyclerView {

	private FrameAdapter frameAdapter;
	private LinearLayoutManager layoutManager = null;
	private Context context = null;
	private ArrayList<FrameItem> frames;
	private Handler actionHandler = null;
	/**
	 * Last value passed to setSelectedPosition; a newly installed adapter does not receive it and
	 * starts with no selection.
	 */
	private int selectedPosition = -1; // 선택되지 않은 상태

	public FrameListView(Context context) {
		super(context);
		this.context = context;
		// Both constructors apply the same setup: fill the parent, no vertical fading edge, and a
		// horizontal linear layout.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setVerticalFadingEdgeEnabled(false);
		layoutManager = new LinearLayoutManager(context);
		// 0 is LinearLayoutManager.HORIZONTAL, so the row scrolls sideways.
		layoutManager.setOrientation(0);
		// HORIZONTAL is 0, so this scrolls to the first position.
		layoutManager.scrollToPosition(LinearLayoutManager.HORIZONTAL);
		setLayoutManager(layoutManager);
	}

	public FrameListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setVerticalFadingEdgeEnabled(false);
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(0);
		layoutManager.scrollToPosition(LinearLayoutManager.HORIZONTAL);
		setLayoutManager(layoutManager);
	}

	public void setListData(ArrayList<FrameItem> items) {
		// A null list is ignored and the previous adapter, if any, stays in place.
		if(items != null) {
			// Copying into a new list keeps later changes to the caller's list away from the
			// adapter. The FrameItem objects are still shared, so a cleared new flag also shows in
			// the caller's items.
			frames = new ArrayList<>();
			for(int i = 0; i < items.size(); i++) {
				frames.add(items.get(i));
			}
			// Each call replaces the adapter, so the selection shows none until
			// setSelectedPosition is called again.
			frameAdapter = new FrameAdapter(context, frames);
			if(actionHandler != null) {
				frameAdapter.setActionHandler(actionHandler);
			}
			setAdapter(frameAdapter);
		}
	}

	/**
	 * Stores the handler for adapters made later and passes it to the current one.
	 */
	public void setActionHandler(Handler handler) {
		actionHandler = handler;
		if(frameAdapter != null) {
			frameAdapter.setActionHandler(actionHandler);
		}
	}

	/**
	 * Returns an entry of the copied list; before any list is loaded, frames is null.
	 */
	public FrameItem getFrame(int position) {
		return frames.get(position);
	}

	/**
	 * Call this after loading a list, since setListData does not reapply the value to its new
	 * adapter.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		if(frameAdapter != null) {
			frameAdapter.setSelectedPosition(selectedPosition);
		}
	}

	/**
	 * Builds the ten preset frames P1 to P10, none marked new and none with a filterIndex, so
	 * their message 2 carries only the index.
	 */
	public void loadPresetFrames() {
		ArrayList<FrameItem> list = new ArrayList<>();
		FrameItem item;

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p01;
		item.label = "P1";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p02;
		item.label = "P2";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p03;
		item.label = "P3";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p04;
		item.label = "P4";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p05;
		item.label = "P5";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p06;
		item.label = "P6";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p07;
		item.label = "P7";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p08;
		item.label = "P8";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p09;
		item.label = "P9";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_p10;
		item.label = "P10";
		item.type = FrameItem.TYPE_PRESET;
		item.isNew = false;
		list.add(item);

		setListData(list);
	}

	public void loadTextureFrames() {
		// Preferences are read once here; an item is new while no true value is stored under its
		// label.
		EditPreferences pref = new EditPreferences(context);
		ArrayList<FrameItem> list = new ArrayList<>();
		FrameItem item;

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t01;
		item.label = "T1";
		item.type = FrameItem.TYPE_TEXTURE;
		// filterIndex does not follow list order: T1 to T11 map to 0, 1, 5, 6, 7, 2, 3, 8, 4, 9
		// and 10, and the adapter sends this value as arg2 of message 1.
		item.filterIndex = 0;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t02;
		item.label = "T2";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 1;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t03;
		item.label = "T3";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 5;
		// Only T3, T4, T5, T8, T10 and T11 can show a new badge; the rest are fixed to false.
		item.isNew = !pref.getBoolean("T3", false);
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t05;
		item.label = "T4";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 6;
		item.isNew = !pref.getBoolean("T4", false);
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t04;
		item.label = "T5";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 7;
		item.isNew = !pref.getBoolean("T5", false);
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t06;
		item.label = "T6";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 2;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t07;
		item.label = "T7";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 3;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t08;
		item.label = "T8";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 8;
		item.isNew = !pref.getBoolean("T8", false);
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t09;
		item.label = "T9";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 4;
		item.isNew = false;
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t10;
		item.label = "T10";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 9;
		item.isNew = !pref.getBoolean("T10", false);
		list.add(item);

		item = new FrameItem();
		item.imageResId = R.drawable.img_frame_t11;
		item.label = "T11";
		item.type = FrameItem.TYPE_TEXTURE;
		item.filterIndex = 10;
		item.isNew = !pref.getBoolean("T11", false);
		list.add(item);

		setListData(list);
	}

	/**
	 * 프레임 정보
	 */
	public class FrameItem {
		/**
		 * FrameItem is an inner class, so each instance needs an enclosing FrameListView, as the
		 * load methods above provide. TYPE_TEXTURE and TYPE_PRESET are the values of type that
		 * choose message 1 or 2 in the adapter.
		 */
		public static final int TYPE_TEXTURE = 1;
		public static final int TYPE_PRESET = 2;
		public int imageResId;
		public String label;
		public int type;
		public int filterIndex;
		public boolean isNew = false;
		public int spare1;
		public int spare2;
	}
}
