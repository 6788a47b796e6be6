/*
 * Hosts a horizontal RecyclerView of clip thumbnails, backed by a ClipDragDropAdapter built over
 * VideoEditor.clips. Every constructor stores the context and calls initRecycler, so the adapter
 * exists once construction finishes. setActionHandler passes a Handler on to that adapter, and
 * refreshThumbnails asks it to re-bind after the clip list changes.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norremex.android.editing.VideoEditor;
import com.norremex.android.editing.view.adapter.ClipDragDropAdapter;
import com.norremex.android.util.CommonUtils;

/**
 * Clip thumbnails
 */
public class ThumbnailRecyclerBar extends RelativeLayout {
	
	private final String className = getClass().getSimpleName();
	
	private Context context;
	private ClipDragDropAdapter adapter = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ThumbnailRecyclerBar(Context context) {
		super(context);
		
		// The context must be stored before initRecycler, which builds every view and the adapter
		// from it.
		this.context = context;
		
		// Recycler view
		initRecycler();
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public ThumbnailRecyclerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// Recycler view
		initRecycler();
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ThumbnailRecyclerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		// Recycler view
		initRecycler();
	}
	
	/**
	 * Initialize recycler
	 */
	private void initRecycler() {
		RecyclerView recyclerView = new RecyclerView(context);
		// The 9 dp side padding keeps the first and last thumbnails off the bar's edges.
		recyclerView.setPadding(CommonUtils.dpToPx(this.context, 9), 0, CommonUtils.dpToPx(this.context, 9), 0);
		adapter = new ClipDragDropAdapter(this.context, recyclerView, VideoEditor.clips);
		recyclerView.setAdapter(adapter);
		LinearLayoutManager recyclerLayourManager = new LinearLayoutManager(this.context);
		recyclerLayourManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(recyclerLayourManager);
		this.addView(recyclerView);
	}
	
	/**
	 * Set action handler
	 * 
	 * @param handler
	 */
	public void setActionHandler(Handler handler) {
		adapter.setActionHandler(handler);
	}
	
	/**
	 * Refresh thumbnails
	 */
	public void refreshThumbnails() {
		// The null check only matters if this runs before initRecycler has finished.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
}
