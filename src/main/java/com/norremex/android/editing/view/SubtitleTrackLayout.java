/*
 * Shows subtitle items as bars on a horizontal timeline, using two parallel lists: layers holds
 * each SubtitleItem's times and pixel span, and layerViews holds the LayerView at the same index,
 * whose tag under key NO_SELECTION is that index. Bars are placed by pixel, at
 * ScrollerView.SCALE_WIDTH pixels per 4000 time units. addLayerAt, drops and handle drags check
 * neighbouring bars before placing. Moves and resizes are saved through EditProjectProvider,
 * pushed to EditingActivity.undoManager and reported to the action handler. A background
 * PlayheadThread polls the VideoEditor's position and, through a Handler, leaves only the matching
 * subtitle's view visible.
 */
package com.norremex.android.editing.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norremex.android.R;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.VideoEditor;
import com.norremex.android.editing.undo.EditAction;
import com.norremex.android.editing.clip.ClipBase;
import com.norremex.android.editing.clip.SubtitleItem;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

public class SubtitleTrackLayout extends LinearLayout {

	private final String logTag = getClass().getSimpleName();
	private Context context = null;
	private final int defaultGap = 40;
	private PlayheadThread playheadThread = null;
	/**
	 * Shared with PlayheadThread, hence volatile; set by stopPlayhead, cleared when a new thread
	 * begins running, and checked by visibilityHandler so messages that arrive after a stop do
	 * nothing.
	 */
	private volatile boolean stopped = false;
	private VideoTimelineView videoTimeline = null;
	private RelativeLayout layerContainer = null;
	/**
	 * Index-aligned with layerViews: every add, remove and lookup relies on item i and view i
	 * describing the same subtitle. Changes are made under this list's own monitor, which the
	 * playhead thread also takes while reading.
	 */
	public ArrayList<SubtitleItem> layers = null;
	public ArrayList<LayerView> layerViews = null;
	/** 다음 자막번호를 위한 변수 */
	private int subtitleNumber = 1;
	private VideoEditor videoPlayer = null;
	private ScrollerView scroller = null;

	private RelativeLayout dragDropLayout = null;
	/**
	 * Snapshot taken on ACTION_DOWN of a handle drag; later move events measure from it, and the
	 * undo action queued on ACTION_UP records the original time.
	 */
	private int dragStartX = 0;
	private int dragStartWidth = 0;
	private int dragStartTime = 0;
	private int dragOriginalEnd = 0;
	private int screenWidth = 0;

	/**
	 * Index into layers of the selected bar, or NO_SELECTION; sent to the action handler on click
	 * and stored as videoIndex in undo actions.
	 */
	private int selectedIndex = -1;

	private Handler actionHandler = null;

	/**
	 * Serves both as the not-found result of the lookups and as the key under which each LayerView
	 * stores its index tag.
	 */
	private static final int NO_SELECTION = -1;

	public SubtitleTrackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public SubtitleTrackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SubtitleTrackLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void setVideoEditor(VideoEditor vp) {
		videoPlayer = vp;
	}

	private void init() {
		// The context must be an Activity, because of the cast below; the screen width read here
		// is passed to each LayerView and used by drops to turn a raw touch X into a timeline
		// pixel.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

        setOrientation(LinearLayout.HORIZONTAL);
        layers = new ArrayList<SubtitleItem>();
        layers.clear();
        layerViews = new ArrayList<LayerView>();
        layerViews.clear();
        // All bars live in this one RelativeLayout, so leftMargin alone positions each bar;
        // removeLayer assumes its child order matches layerViews.
        initContainer();
	}

	private void initContainer() {
		layerContainer = new RelativeLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layerContainer.setLayoutParams(params);
		addView(layerContainer);
	}

	public boolean addLayerAt(SubtitleItem layer, int seekTo) {

		// seekTo is a pixel position, not a time. If no gap of SCALE_WIDTH fits before the
		// timeline's right edge, findNextFreeTime runs past the width and false is returned with
		// no list changed. Only the item's pixel fields are set here; its start and end times are
		// left as they are.
		int start = findNextFreeTime(seekTo);

		int offset = ScrollerView.SCALE_WIDTH;
		if (start + offset > videoTimeline.getWidth()) {
			CommonUtils.logDebug(logTag, "SubtitleLayer can't be longer than VideoTimeLine");
			return false;
		} else {
			LayerView newLayerView = new LayerView(context);
			RelativeLayout.LayoutParams layerViewParams = new RelativeLayout.LayoutParams(offset, LayoutParams.MATCH_PARENT);
			layer.setOffsetPx(offset);
			layerViewParams.topMargin = CommonUtils.dpToPx(context, 7);
			layerViewParams.leftMargin = start;
			layer.setStartPx(start);
			layer.setEndPx(start + layer.getOffsetPx());

			layerViewParams.bottomMargin = CommonUtils.dpToPx(context, 7);
			newLayerView.setLayoutParams(layerViewParams);
			newLayerView.setBackgroundResource(R.drawable.bg_bar_text);
			newLayerView.setIconImage(R.drawable.img_text);
			newLayerView.setTitleText(layer.getText());
			// The tag is this bar's index in both lists once it is appended below; the click
			// listener reads it back.
			newLayerView.setTag(NO_SELECTION, layerViews.size());
			newLayerView.setDragDropLayout(dragDropLayout);
			newLayerView.setOnDragHandlerListener(onDragHandlerListener);
			newLayerView.setOnDropListener(onDropListener);
			newLayerView.setOnMoveScrollViewListener(onMoveScrollViewListener);
			newLayerView.setOnClickListener(onItemClickListener);
			newLayerView.setScreenWidth(screenWidth);
			newLayerView.setCanDragDrop(true);
			layerContainer.addView(newLayerView);
			layerViews.add(newLayerView);
			// Locked because PlayheadThread iterates layers under the same monitor.
			synchronized (layers) {
				layers.add(layer);
			}
			return true;
		}

	}


	/**
	 * 저장된 시작/종료 시간으로부터 위치를 계산하여 레이어를 추가한다.
	 */
	public boolean addLayer(SubtitleItem layer) {

		// Converts stored times to pixels; a start time of 8000 lands at 2 * SCALE_WIDTH. Unlike
		// addLayerAt, no overlap check is made here.
		layer.setStartPx((int)(layer.getStartTime() * ScrollerView.SCALE_WIDTH / 4000f));
		layer.setEndPx((int)(layer.getEndTime() * ScrollerView.SCALE_WIDTH / 4000F));
		layer.setOffsetPx(layer.getEndPx() - layer.getStartPx());
		LayerView newLayerView = new LayerView(context);
		RelativeLayout.LayoutParams layerViewParams = new RelativeLayout.LayoutParams(layer.getOffsetPx(), LayoutParams.MATCH_PARENT);
		layerViewParams.topMargin = CommonUtils.dpToPx(context, 7);
		layerViewParams.leftMargin = layer.getStartPx();
		layerViewParams.bottomMargin = CommonUtils.dpToPx(context, 7);
		newLayerView.setLayoutParams(layerViewParams);
		newLayerView.setBackgroundResource(R.drawable.bg_bar_text);
		newLayerView.setIconImage(R.drawable.img_text);
		newLayerView.setTitleText(layer.getText());
		newLayerView.setTag(NO_SELECTION, layerViews.size());
		newLayerView.setDragDropLayout(dragDropLayout);
		newLayerView.setOnDragHandlerListener(onDragHandlerListener);
		newLayerView.setOnDropListener(onDropListener);
		newLayerView.setOnMoveScrollViewListener(onMoveScrollViewListener);
		newLayerView.setOnClickListener(onItemClickListener);
		newLayerView.setScreenWidth(screenWidth);
		newLayerView.setCanDragDrop(true);
		layerContainer.addView(newLayerView);
		layerViews.add(newLayerView);
		synchronized (layers) {
			layers.add(layer);
		}
		return true;
	}


	public void removeLayer(int position) {
		// Saves the item through EditProjectProvider with its flag set to true, then removes the
		// view, the item and the view entry at the same index. It renumbers every remaining tag so
		// clicks still map to the right index. A position at or past the end does nothing.
		if (position < layers.size()) {
			SubtitleItem subtitleItem = layers.get(position);
			subtitleItem.setFlag(true);
			EditProjectProvider.updateSubtitleLayer(EditingActivity.currentProject.id, subtitleItem);
			layerContainer.removeViewAt(position);
			synchronized (layers) {
				layers.remove(position);
			}
			layerViews.remove(position);
			for (int i = 0; i < layerViews.size(); i++) {
				layerViews.get(i).setTag(NO_SELECTION, i);
			}
		}
	}

	public void setSubtitleNumber(int nOfCount) {
		subtitleNumber = nOfCount;
	}

	public int getSubtitleNumberNoAdd() {
		return subtitleNumber;
	}

	public int getSubtitleNumber() {
		// Returns the current number and then advances it, so two calls give n and n+1;
		// getSubtitleNumberNoAdd reads without advancing.
		return subtitleNumber++;
	}

	public void decrementSubtitleNumber() {
		subtitleNumber--;
	}


	public void setVideoTimeline(VideoTimelineView videoTimeline) {
		this.videoTimeline = videoTimeline;
	}

	/**
	 * Walks right from start in pixels. Inside a bar it jumps to that bar's end plus 2, and in a
	 * gap shorter than SCALE_WIDTH it jumps ahead by SCALE_WIDTH + 1. It stops at the first point
	 * with at least SCALE_WIDTH of room. If none is found, the result is at or beyond the timeline
	 * width.
	 */
	public int findNextFreeTime(int start) {
		int timelineWidth = videoTimeline.getWidth();
		while (start < timelineWidth) {
			//check if any layers occupy time start
			int layer = findLayerIndexAt(start);
			if (layer != NO_SELECTION) {
				//move start past the layer's end
				start = layers.get(layer).getEndPx() + 2;
			} else {
				//check if there is room until next clip
				int dist = distanceToNextLayer(start);
				if (dist >= ScrollerView.SCALE_WIDTH) {
					return start;
				} else {
					start += ScrollerView.SCALE_WIDTH + 1;
				}
			}
		}
		return start;
	}

	public int findLayerIndexAt(int position) {
		for (int i = 0; i < layers.size(); i++) {
			// Both ends are inclusive, so a position equal to a bar's endPx still counts as inside
			// it; the first matching index wins.
			if (layers.get(i).getStartPx() <= position && position <= layers.get(i).getEndPx()) return i;
		}
		return NO_SELECTION;
	}

	public int distanceToNextLayer(int start) {
		// Room from start to the nearest bar beginning after it, less one pixel of gap, or to the
		// right edge if no bar lies ahead. Example: start 100 with bars starting at 300 and 180
		// gives 180 - 100 - 1 = 79.
		int dist = videoTimeline.getWidth() - start;
		for (int i = 0; i < layers.size(); i++) {
			if (start < layers.get(i).getStartPx()) {
				if ( layers.get(i).getStartPx() - start - 1 < dist) {
					dist = layers.get(i).getStartPx() - start - 1;
				}
			}
		}

		return dist;
	}

	public void startPlayhead() {
		// Does nothing once stopPlayhead has run, unlike ensurePlayhead, which starts a thread
		// regardless of the stopped flag.
		if (!stopped) {
			if(playheadThread == null) {
				playheadThread = new PlayheadThread();
				playheadThread.start();
			}
		}
	}

	public void ensurePlayhead() {
		if(playheadThread == null) {
			playheadThread = new PlayheadThread();
			playheadThread.start();
		}
	}

	public void stopPlayhead() {
		if(playheadThread != null) {
			// Interrupting ends the loop even if a newer run has reset stopped; clearing the field
			// lets a later start create a fresh thread.
			playheadThread.interrupt();
			playheadThread = null;
		}
		stopped = true;
	}

	public void setSubtitleEditMode(boolean editMode) {
		for (int i = 0; i < layers.size(); i++) {
			// Acts on each item's own view from getView, not on the bars in layerViews.
			layers.get(i).getView().setEditMode(editMode);
		}
	}

	public void setScrollerView(ScrollerView sv) {
		scroller = sv;
	}

	public void setDragDropLayout(RelativeLayout ddl) {
		dragDropLayout = ddl;
	}

	public void setActionHandler(Handler h) {
		actionHandler = h;
	}

	public void refreshLayerAt(int position) {
		LayerView layerView = layerViews.get(position);
		SubtitleItem layer = layers.get(position);
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)layerView.getLayoutParams();

		// Re-derives pixels and duration from the item's stored times and resizes its bar to
		// match, so calling this after an item's times change keeps the bar in step.
		layer.setStartPx((int)(layer.getStartTime() * ScrollerView.SCALE_WIDTH / 4000f));
		layer.setEndPx((int)(layer.getEndTime() * ScrollerView.SCALE_WIDTH / 4000F));
		layer.setDuration(layer.getEndTime() - layer.getStartTime());
		layer.setOffsetPx(layer.getEndPx() - layer.getStartPx());

		rlParams.leftMargin = layer.getStartPx();
		rlParams.width = layer.getOffsetPx();
		layerView.setLayoutParams(rlParams);
	}


	/** 선택을 해제한다. */
	public void deselectAll() {
		for (int i = 0; i < layerViews.size(); i++) {
			layerViews.get(i).setSelected(false);
		}
		selectedIndex = NO_SELECTION;
	}

	public LayerView getSelectedLayerView() {
		// Returns the first selected bar; the click listener and deselectAll leave at most one
		// selected.
		if (layerViews != null) {
			for (int i = 0; i < layerViews.size(); i++) {
				if (layerViews.get(i).isSelected()) {
					return layerViews.get(i);
				}
			}
		}
		return null;
	}

	public SubtitleItem getSelectedLayer() {
		// Same scan as getSelectedLayerView, but returns the item at the matching index, relying
		// on both lists staying aligned.
		if (layerViews != null) {
			for (int i = 0; i < layerViews.size(); i++) {
				if (layerViews.get(i).isSelected()) {
					return layers.get(i);
				}
			}
		}
		return null;
	}

	public SubtitleItem getLayerForView(LayerView tView) {
		if (layerViews != null) {
			for (int i = 0; i < layerViews.size(); i++) {
				if (layerViews.get(i).equals(tView)) {
					return layers.get(i);
				}
			}
		}
		return null;
	}

	public int findLayerIndexForView(LayerView tView) {
		if (layerViews != null) {
			for (int i = 0; i < layerViews.size(); i++) {
				if (layerViews.get(i).equals(tView)) {
					return i;
				}
			}
		}
		// Same value as NO_SELECTION, returned when the view is not in the list.
		return -1;
	}

	public LayerView getViewForLayer(SubtitleItem subtitle) {
		if (layers != null) {
			for (int i = 0; i < layers.size(); i++) {
				if (layers.get(i).equals(subtitle)) {
					return layerViews.get(i);
				}
			}
		}
		return null;
	}

	public int maxExtendLeft(int start) {
		// How far a bar starting at start can grow left: the smallest non-negative gap back to any
		// bar's end, or start itself, the distance to pixel 0. Bars ending after start, the bar
		// itself among them, give negative gaps and are ignored. Example: start 300 with bars
		// ending at 100 and 250 gives 50.
		int beginMax = start;
		if (layers != null) {
			for (int i = 0; i < layers.size(); i++) {
				int posibleBeginMax = start - layers.get(i).getEndPx();
				if (posibleBeginMax >= 0 && posibleBeginMax < beginMax) {
					beginMax = posibleBeginMax;
				}
			}
		}
		return beginMax;
	}

	public int maxExtendRight(int end) {
		// Mirror of maxExtendLeft: the smallest non-negative gap from end to any bar's start,
		// capped by the distance to the timeline's right edge.
		int beginMax = videoTimeline.getWidth() - end;
		if (layers != null) {

			for (int i = 0; i < layers.size(); i++) {
				int posibleBeginMax = layers.get(i).getStartPx() - end;
				if (posibleBeginMax >= 0 && posibleBeginMax < beginMax) {
					beginMax = posibleBeginMax;
				}
			}
		}
		return beginMax;
	}

	/** 다른 레이어와 겹치지 않도록 위치를 조정한다. 조정할 수 없으면 -1을 반환한다. */
	public int snapPosition(int start, int w, SubtitleItem layer) {
		// A start outside the timeline is first clamped to 0 or to width - w - 1, after which any
		// overlap returns -1. Otherwise the first overlapping bar pushes start just before it if
		// start lies in its left half, or just after it if in its right half. It takes the other
		// side when the chosen side lacks room, then rescans all bars, and a second overlap
		// returns -1. Example: bar 200 to 400, w 100, start 250: 250 < 300, so start becomes 99.
		boolean extend = true;
		int newPos = start;
		if (start < 0) {
			start = 0;
			newPos = 0;
		} else if (start + w > videoTimeline.getWidth()) {
			start =  videoTimeline.getWidth() - w - 1;
			newPos =  videoTimeline.getWidth() - w - 1;
		} else {
			extend = false;
		}

		if (layers != null) {
			for (int i = 0; i < layers.size(); i++) {
				// Overlap test with inclusive ends; the item being placed is skipped so it never
				// collides with its own old span.
				if (layers.get(i).getEndPx() >= start && layers.get(i).getStartPx() <= start + w) {
					if (layers.get(i).equals(layer)) {
						continue;
					}
					if (extend) {
						return -1;
					}
					if (start < layers.get(i).getStartPx() + layers.get(i).getOffsetPx() / 2) {
						if (layers.get(i).getStartPx() - w < 0) {
							start = layers.get(i).getEndPx() + 1;
						} else {
							start = layers.get(i).getStartPx() - w - 1;
						}
						newPos = start;
						extend = true;
						// Set to -1 so the loop increment restarts at 0 and the shifted span is
						// checked against every bar again.
						i = -1;
					} else {
						if (layers.get(i).getEndPx() + 1 + w > videoTimeline.getWidth()) {
							start = layers.get(i).getStartPx() - w - 1;
						} else {
							start = layers.get(i).getEndPx() + 1;
						}
						newPos = start;
						extend = true;
						i = -1;
					}
				}
			}
		}
		return newPos;
	}

	public void toggleDimmedAll() {
		for (int i = 0; i < layerViews.size(); i++) {
			layerViews.get(i).toggleDimmed();
		}
	}

//------------------------------------------------
//
// 재생 위치에 해당하는 자막만 보이도록 한다.
//
//------------------------------------------------
	@SuppressLint("HandlerLeak")
	private Handler visibilityHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 is the index to show and every other item's view is hidden, so -1 hides them
			// all.
			if (!stopped) {
				for (int i = 0; i < layers.size(); i++) {
					if (i == msg.arg1) {
						layers.get(i).getView().setVisibility(View.VISIBLE);
					} else {
						layers.get(i).getView().setVisibility(View.GONE);
					}
				}
			}
		}
	};


	/**
	 * 재생 위치를 주기적으로 확인하여 표시할 자막을 선택한다.
	 */
	class PlayheadThread extends Thread {
		@Override
		public void run() {
			stopped = false;
			// Polls the playback position about every 40 ms, subtracting the time the work took.
			// stopPlayhead ends the loop through the stopped flag, or through the interrupt once a
			// new thread has cleared that flag.
			while (!stopped && !isInterrupted()) {
				if (videoPlayer != null) {

					long startTime = SystemClock.elapsedRealtime();
					int pos = (int)videoPlayer.getPlaybackPosition();
					if (pos != -1) {
						synchronized (layers) {
						int i = 0;
						for (; i < layers.size(); i++) {
							SubtitleItem layer = layers.get(i);
							// Matches with 5 time units of slack on each side; the first item
							// whose widened range holds pos is shown, so one message is sent per
							// poll.
							if (pos >= layer.getStartTime() - 5 && pos <= layer.getEndTime() + 5) {
								Message m = new Message();
								m.arg1 = i;
								visibilityHandler.sendMessage(m);
								break;
							}
						}
						// Reaching the end without a break means no subtitle covers pos, so -1 is
						// posted to hide all.
						if (i >= layers.size()) {
							Message m = new Message();
							m.arg1 = -1;
							visibilityHandler.sendMessage(m);
						}
						}

						long timeSpent = SystemClock.elapsedRealtime() - startTime;
						// Example: work taking 12 ms gives a 28 ms sleep; work over 40 ms gives no
						// sleep.
						SystemClock.sleep(40 - timeSpent > 0 ? 40 - timeSpent : 0);
					}
				}
			}
		}
	}

	/**
	 * The drop point becomes a timeline pixel by adding the scroll offset to the raw X and
	 * subtracting half the screen width; snapPosition then resolves overlaps. On success an undo
	 * action is queued with the item's times from before the move, the bar's pixels are updated
	 * and saved, playback seeks to the scroller's progress, and message 8 is posted. On -1 the bar
	 * keeps its place and the scroller returns to the playback position.
	 */
	private LayerView.DropListener onDropListener = new LayerView.DropListener() {
		@Override
		public void onDrop(View v, MotionEvent event) {
			LayerView tv = (LayerView) v;
			SubtitleItem layer = getLayerForView((LayerView) v);
			selectedIndex = findLayerIndexForView((LayerView) v);
			int skipTo = (int) event.getRawX() + scroller.getScrollX() - (screenWidth / 2);
			skipTo = snapPosition(skipTo, tv.getWidth(), layer);
			if (skipTo != -1) {


				// The drop queues actionType 3 while both handle drags queue actionType 4; all use
				// layerType 3 and record times read before the pixels change.
				EditAction moveAction = new EditAction();
				moveAction.projectId = EditingActivity.currentProject.id;
				moveAction.videoIndex = selectedIndex;
				moveAction.layerType = 3;
				moveAction.layerId = layer.getSelectedIndex();
				moveAction.actionType = 3;
				moveAction.startTime = layer.getStartTime();
				moveAction.endTime = layer.getEndTime();
				EditingActivity.undoManager.addAction(moveAction);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tv.getLayoutParams();
				params.leftMargin = skipTo;
				layer.setStartPx(skipTo);
				layer.setEndPx(skipTo + tv.getWidth());
				EditProjectProvider.updateSubtitleLayer(EditingActivity.currentProject.id, layer);
				tv.setLayoutParams(params);
				videoPlayer.seekTo2(scroller.getProgress());
				if (actionHandler != null) {
					Message sideMsg = actionHandler.obtainMessage(8);
					actionHandler.sendMessage(sideMsg);
				}
			} else {
				scroller.setProgress((int)videoPlayer.getPlaybackPosition());
			}
		}
	};

	private LayerView.MoveScrollListener onMoveScrollViewListener = new LayerView.MoveScrollListener() {
		@Override
		public void onScrollLeft() {
			if (scroller != null) {
				scroller.startScrollLeft();
			}
		}

		@Override
		public void onScrollRight() {
			if (scroller != null) {
				scroller.startScrollRight();
			}
		}

		@Override
		public void onScrollStop() {
			// Unlike the other two callbacks this has no null check on scroller, so
			// setScrollerView must be called first.
			scroller.stopAutoScroll();
		}
	};

	private LayerView.DragHandlerListener onDragHandlerListener = new LayerView.DragHandlerListener() {
		@Override
		public void onLeftHandlerTouch(MotionEvent event) {
			// ACTION_DOWN stores the finger X, bar width and start time; each later event sets
			// width to the start width plus how far the finger has moved left. Example: start
			// width 120 with the finger going from 500 to 470 gives 150. The left margin shifts by
			// the width change so the right edge stays put.
			LayerView layer = getSelectedLayerView();
			SubtitleItem layerData = getSelectedLayer();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dragStartX = (int) event.getRawX();
				dragStartWidth = layer.getWidth();
				dragStartTime = layerData.getStartTime();
			} else {
				int newWidth = dragStartWidth + dragStartX - (int) event.getRawX();

				RelativeLayout.LayoutParams relLayoutParam = (RelativeLayout.LayoutParams)layer.getLayoutParams();
				// An event whose width equals the start width changes nothing and queues no undo,
				// even on ACTION_UP; the same holds for the right handle.
				if (newWidth != dragStartWidth) {
					if (newWidth < ClipBase.MIN_LAYER_WIDTH) {
						newWidth = ClipBase.MIN_LAYER_WIDTH;
					} else {
						int maxWidth = maxExtendLeft(layerData.getStartPx());
						// Growth over the current laid-out width is compared with the free room
						// left of the bar's startPx, and capped to it.
						if (newWidth - layer.getWidth() >= maxWidth) {
							newWidth = maxWidth + layer.getWidth();
						}
					}
					relLayoutParam.width = newWidth;
					relLayoutParam.leftMargin -= (newWidth - layer.getWidth());
					layerData.setOffsetPx(newWidth);
					layerData.setStartPx(layerData.getStartPx() - (newWidth - layer.getWidth()));
					layerData.setDuration(layerData.getEndTime() - layerData.getStartTime());

					// Saved on every move event, not only on release, so stored data follows the
					// bar during the drag.
					EditProjectProvider.updateSubtitleLayer(EditingActivity.currentProject.id, layerData);

					layer.setLayoutParams(relLayoutParam);

					if (event.getAction() == MotionEvent.ACTION_UP) {

						// 시작점 조정을 위한 액션을 추가한다.
						EditAction dragLeftAction = new EditAction();
						dragLeftAction.projectId = EditingActivity.currentProject.id;
						dragLeftAction.videoIndex = selectedIndex;
						dragLeftAction.layerType = 3;
						dragLeftAction.layerId = layerData.getSelectedIndex();
						dragLeftAction.actionType = 4;
						// The start time captured on ACTION_DOWN, so undo returns the bar to where
						// the drag began.
						dragLeftAction.startTime = dragStartTime;
						dragLeftAction.endTime = layerData.getEndTime();
						EditingActivity.undoManager.addAction(dragLeftAction);
					}
				}

			}
		}
		@Override
		public void onRightHandlerTouch(MotionEvent event) {
			// Mirror of the left handle: width grows as the finger moves right, growth is capped
			// by maxExtendRight from the current endPx, and the left margin is untouched so only
			// the right edge moves. ACTION_DOWN saves the original end time, which the undo action
			// on release records.
			LayerView layer = getSelectedLayerView();
			SubtitleItem layerData = getSelectedLayer();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dragStartX = (int) event.getRawX();
				dragStartWidth = layer.getWidth();
				dragOriginalEnd = layerData.getEndTime();
			} else {
				int newWidth = dragStartWidth + (int) event.getRawX() - dragStartX;
				RelativeLayout.LayoutParams relLayoutParam = (RelativeLayout.LayoutParams)layer.getLayoutParams();
				if (newWidth != dragStartWidth) {

					if (newWidth < ClipBase.MIN_LAYER_WIDTH) {
						newWidth = ClipBase.MIN_LAYER_WIDTH;
					} else {
						int maxWidth = maxExtendRight(layerData.getEndPx());
						if (newWidth - layer.getWidth() >= maxWidth) {
							newWidth = maxWidth + layer.getWidth();
						}
					}

					relLayoutParam.width = newWidth;
					layerData.setOffsetPx(newWidth);
					layerData.setEndPx(layerData.getEndPx() + newWidth - layer.getWidth());
					layerData.setDuration(layerData.getEndTime() - layerData.getStartTime());

					EditProjectProvider.updateSubtitleLayer(EditingActivity.currentProject.id, layerData);
					layer.setLayoutParams(relLayoutParam);

					if (event.getAction() == MotionEvent.ACTION_UP) {

						// Drag 작업이 끝났으면 변경 사항을 액션 스택에 추가한다.
						EditAction newAction = new EditAction();
						newAction.projectId = EditingActivity.currentProject.id;
						newAction.videoIndex = selectedIndex;
						newAction.layerType = 3;
						newAction.layerId = layerData.getSelectedIndex();
						newAction.actionType = 4;
						newAction.startTime = layerData.getStartTime();
						newAction.endTime = dragOriginalEnd;
						EditingActivity.undoManager.addAction(newAction);
					}
				}
			}
		}
	};


	/**
	 * Reads the bar's index from its tag. Tapping a selected bar clears the selection, and tapping
	 * another selects it alone. Either way message 9 is posted with arg1 3 and arg2 the new
	 * selectedIndex, which is -1 after a deselect.
	 */
	private OnClickListener onItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(NO_SELECTION);
			if (layerViews.get(position).isSelected()) {
				layerViews.get(position).setSelected(false);
				selectedIndex = NO_SELECTION;
			} else {
				for (int i = 0; i < layerViews.size(); i++) {
					if (i == position) {
						layerViews.get(i).setSelected(true);
					} else {
						layerViews.get(i).setSelected(false);
					}
				}
				selectedIndex = position;
			}

			if (actionHandler != null) {
				Message msg = actionHandler.obtainMessage(9, 3, selectedIndex);
				actionHandler.sendMessage(msg);
			}
		}
	};


}
