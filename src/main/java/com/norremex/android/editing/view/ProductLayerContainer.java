/*
 * Shows a timeline row of product layers. Each ProductItem gets a LayerView, placed in an inner
 * RelativeLayout at a pixel offset. The lists layers and layerViews share one index, which is also
 * stored as each view's tag. Placement helpers search free pixel ranges against the video timeline
 * width so bars do not overlap. Drag, drop and handle callbacks from LayerView move or resize a
 * bar, persist it through EditProjectProvider and record an undo action. A polling thread reads
 * the editor's playback position and posts to a handler that shows only the product view covering
 * it.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norremex.android.R;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.VideoEditor;
import com.norremex.android.editing.clip.ClipBase;
import com.norremex.android.editing.clip.ProductItem;
import com.norremex.android.editing.undo.EditAction;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

public class ProductLayerContainer extends LinearLayout {
    private RelativeLayout layerContainer;
    /**
     * Parallel to layers: element i is the bar drawn for layers.get(i), and both lists are
     * appended and removed together so that index lookups between them stay valid.
     */
    public ArrayList<LayerView> layerViews;
    /**
     * Also locked by the playback thread while it scans time ranges, so add and remove change it
     * inside synchronized (layers).
     */
    public ArrayList<ProductItem> layers;
    private final String tagName = getClass().getSimpleName();
    private int productNumber = 1;
    private VideoEditor videoEditor;
    private Context context;
    private ScrollerView scrollerView;
    private RelativeLayout dragDropLayout;
    /**
     * Touch state captured on ACTION_DOWN of a resize handle and read on the following move and up
     * events; dragStartX is a raw screen x.
     */
    private int dragStartX = 0;
    private int dragStartWidth = 0;
    /**
     * Despite the pixel-like names, dragStartLeft and dragStartRight store the layer's start and
     * end times at touch-down; they become the undo record's previous values.
     */
    private int dragStartLeft = 0;
    private int dragStartRight = 0;
    private int screenWidth = 0;
    private static final int NO_SELECTION = -1;
    /**
     * Index into layers of the bar chosen by click or drop; NO_SELECTION (-1) when nothing is
     * selected. The same constant is reused as the view-tag key holding each bar's index.
     */
    private int selectedIndex = NO_SELECTION;
    private Handler actionHandler = null;
    
    public ProductLayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupView();
    }
    
    public ProductLayerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupView();
    }
    
    public ProductLayerContainer(Context context) {
        super(context);
        this.context = context;
        setupView();
    }
    
    public void setVideoEditor(VideoEditor videoEditor) {
        this.videoEditor = videoEditor;
    }
    
    /**
     * The context must be an Activity, because its window manager supplies the screen width; any
     * other context makes the cast throw ClassCastException.
     */
    private void setupView() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width is handed to every LayerView and used in onDrop to convert a raw touch x
        // into a timeline offset.
        screenWidth = metrics.widthPixels;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.layers = new ArrayList<ProductItem>();
        this.layers.clear();
        this.layerViews = new ArrayList<LayerView>();
        this.layerViews.clear();
        createLayerContainer();
    }
    
    private void createLayerContainer() {
        layerContainer = new RelativeLayout(this.context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layerContainer.setLayoutParams(params);
        // All bars go into this single child, so its child order matches layerViews, which
        // removeLayerAt relies on when it removes a view by index.
        this.addView(layerContainer);
    }
    
    /**
     * Places a new bar of fixed width SCALE_WIDTH at the first free spot at or after startPx. It
     * returns false when no such spot fits before the timeline end, and in that case nothing is
     * added. videoTimeline must be set first.
     */
    public boolean addLayerAt(ProductItem layer, int startPx) {
        // Search for available space
        startPx = findFreeStart(startPx);
        // Check for correctness
        if (startPx+ScrollerView.SCALE_WIDTH > videoTimeline.getWidth()) {
            // findFreeStart can return a value at or past the timeline width when nothing fits,
            // and this check rejects that case too.
            CommonUtils.logDebug(tagName, "ProductLayer can't be longer than VideoTimeLine");
            return false;    // don't fit
        }
        
        // Add new product layer into view
        LayerView layerView = new LayerView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScrollerView.SCALE_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pixel fields on the item are set here, before it joins layers, so the overlap searches
        // already see its range on the next call.
        layer.setWidth(ScrollerView.SCALE_WIDTH);
        params.topMargin = CommonUtils.dpToPx(context, 7);
        params.leftMargin = startPx;
        layer.setStartPx(startPx);
        layer.setEndPx(startPx + layer.getWidth());
        params.bottomMargin = CommonUtils.dpToPx(context, 7);
        layerView.setLayoutParams(params);
        layerView.setBackgroundResource(R.drawable.bg_bar_product);
        layerView.setIconImage(R.drawable.img_product);
        layerView.setTitleText(layer.getTitle());
        // The current list size becomes this bar's index, because it is appended at the end of
        // both lists just below.
        layerView.setTag(NO_SELECTION, layerViews.size());
        layerView.setDragDropLayout(dragDropLayout);
        layerView.setOnDragHandlerListener(onDragHandleListener);
        layerView.setOnDropListener(onDropListener);
        layerView.setOnMoveScrollViewListener(onScrollListener);
        layerView.setOnClickListener(onClickListener);
        layerView.setScreenWidth(screenWidth);
        layerView.setCanDragDrop(true);
        layerContainer.addView(layerView);
        // Add product into layers array
        layerViews.add(layerView);
        synchronized (layers) {
            layers.add(layer);
        }
        return true;
    }
    
    /**
     * Rebuilds a bar for a saved item from its times: SCALE_WIDTH pixels stand for 4000 time
     * units. If SCALE_WIDTH were 100, start 6000 and end 10000 would give 150 px and 250 px, so
     * the width is 100. No overlap or bounds check is done.
     */
    public boolean restoreLayer(ProductItem layer) {
        layer.setStartPx((int)(layer.getStartTime()*ScrollerView.SCALE_WIDTH/4000.0F));
        layer.setEndPx((int)(layer.getEndTime()*ScrollerView.SCALE_WIDTH/4000.0F));
        layer.setWidth(layer.getEndPx() - layer.getStartPx());
        
        // create layer View
        LayerView layerView = new LayerView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layer.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = CommonUtils.dpToPx(context, 7);
        params.leftMargin = layer.getStartPx();
        params.bottomMargin = CommonUtils.dpToPx(context, 7);
        layerView.setLayoutParams(params);
        layerView.setBackgroundResource(R.drawable.bg_bar_product);
        layerView.setIconImage(R.drawable.img_product);
        layerView.setTitleText(layer.getTitle());
        layerView.setTag(NO_SELECTION, layerViews.size());
        layerView.setDragDropLayout(dragDropLayout);
        layerView.setOnDragHandlerListener(onDragHandleListener);
        layerView.setOnDropListener(onDropListener);
        layerView.setOnMoveScrollViewListener(onScrollListener);
        layerView.setOnClickListener(onClickListener);
        layerView.setScreenWidth(screenWidth);
        layerView.setCanDragDrop(true);
        layerContainer.addView(layerView);
        
        layerViews.add(layerView);
        synchronized (layers) {
            layers.add(layer);
        }
        return true;
    }
    
    /**
     * Indexes at or past the end are ignored. The item is flagged with setSaleFlag(true) and
     * written to the provider before it is dropped from memory.
     */
    public void removeLayerAt(int index) {
        if (index < layers.size()) {
            ProductItem layer = layers.get(index);
            layer.setSaleFlag(true);
            EditProjectProvider.updateProductLayer(EditingActivity.currentProject.id, layer);
            layerContainer.removeViewAt(index);
            synchronized (layers) {
                layers.remove(index);
            }
            layerViews.remove(index);
            
            // Removal shifts later bars down by one, so their stored index tags are rewritten to
            // match their new positions; otherwise a click would select the wrong item.
            for(int i = 0; i < layerViews.size(); i++){
                layerViews.get(i).setTag(NO_SELECTION, i);
            }
        }
    }
    
    public void setProductNumber(int number) {
        this.productNumber = number;
    }
    
    public int getProductNumberNoAdd() {
        return productNumber;
    }
    
    /**
     * Post-increment: it returns the current number and then advances it, so the first call after
     * construction returns 1 and the next returns 2.
     */
    public int getProductNumber() {
        return productNumber++;
    }
    
    public void decrementProductNumber() {
        productNumber--;
    }
    
    // VideoTimeline to find free space
    private VideoTimelineView videoTimeline;
    public void setVideoTimeline(VideoTimelineView timeline) {
        videoTimeline = timeline;
    }
    
    /**
     * Walks right from start until a gap of at least SCALE_WIDTH is found. Example: a 1000 px
     * timeline with one layer at [100,200] and start 150 lands inside it, jumps to 201, then
     * start++ gives 202. The space after 202 is 798, so 202 is returned if SCALE_WIDTH is no more
     * than that. A gap that is too small is skipped by SCALE_WIDTH+1 pixels. If the scan reaches
     * the timeline width, it returns a value that is at least that width.
     */
    public int findFreeStart(int start) {
        int stop = videoTimeline.getWidth();
        while (start < stop) {
            int layerIndex = findLayerIndexAt(start);
            if (layerIndex != -1) {
                start = layers.get(layerIndex).getEndPx() + 1;
            } else {    // free space found
                if (freeSpaceAfter(start) >= ScrollerView.SCALE_WIDTH) {
                    return start;
                }
                else {
                    start += ScrollerView.SCALE_WIDTH;
                }
            }
            start++;
        }
        return start;
    }
    
    /**
     * Both ends are inclusive, so a position equal to a layer's endPx still counts as inside it.
     * The first match in list order wins, and -1 means the position is free.
     */
    public int findLayerIndexAt(int position) {
        int index = NO_SELECTION;
        for(int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getStartPx() <= position &&
                    position <= layers.get(i).getEndPx()) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Returns the smallest gap to any layer starting after position, less one pixel, or else the
     * room to the timeline end. Example: position 50, a layer starting at 100 and width 1000 give
     * min(950, 49) = 49.
     */
    public int freeSpaceAfter(int position) {
        int min_gap = videoTimeline.getWidth() - position;
        for(int i = 0; i < layers.size(); i++) {
            if (position < layers.get(i).getStartPx()) {
                if (layers.get(i).getStartPx() - position - 1 < min_gap) {
                    min_gap = layers.get(i).getStartPx() - position - 1;
                }
            }
        }
        return min_gap;
    }
    
    private final int pollInterval = 40;
    private PlaybackThread playbackThread = null;
    private volatile boolean stopped = false;
    @SuppressLint("HandlerLeak")
    private Handler highlightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!stopped) {
                for (int i = 0; i < layers.size(); i++) {
                    if (i == msg.arg1) {
                        layers.get(i).getView().setVisibility(View.VISIBLE);
                    }
                    else {
                        layers.get(i).getView().setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    
    /**
     * Unlike startPlayback, it does nothing after stopPlayback has set stopped, and it only starts
     * a thread when none is held.
     */
    public void resumePlayback() {
        if (!stopped) {
            if (playbackThread == null) {
                playbackThread = new PlaybackThread();
                playbackThread.start();
            }
        }
    }
    
    public void startPlayback() {
        if (playbackThread == null) {
            playbackThread = new PlaybackThread();
            playbackThread.start();
        }
    }
    
    /**
     * The thread leaves its loop through the stopped flag, or through the interrupt once a new
     * thread has cleared that flag. The reference is dropped so that startPlayback can create a
     * new thread.
     */
    public void stopPlayback() {
        if (playbackThread != null) {
            playbackThread.interrupt();
            playbackThread = null;
        }
        stopped = true;
    }
    
    class PlaybackThread extends Thread {
        @Override
        public void run() {
            stopped = false;
            // Clearing stopped in run() lets a thread started after stopPlayback loop again. A
            // thread that was interrupted still ends through isInterrupted.
            while (!stopped && !isInterrupted()) {
                if (videoEditor != null) {
                    long start = SystemClock.elapsedRealtime();
                    int position = (int)videoEditor.getPlaybackPosition();
                    // A position of -1 skips the scan and the sleep for this pass.
                    if (position != -1) {
                        synchronized (layers) {
                        int i;
                        for (i = 0; i < layers.size(); i++) {
                            ProductItem layer = layers.get(i);
                            // A 5-unit tolerance on both ends keeps a bar shown around its exact
                            // boundaries. Only the first matching layer in list order is reported.
                            if (position >= layer.getStartTime()-5 &&
                                    position <= layer.getEndTime()+5) {
                                
                                Message msg = new Message();
                                msg.arg1 = i;
                                highlightHandler.sendMessage(msg);
                                break;
                            }
                        }
                        // The loop ran to the end without a break, so no layer covers the position
                        // and -1 is posted to hide every product view.
                        if (i >= layers.size()) {
                            Message msg = new Message();
                            msg.arg1 = -1;
                            highlightHandler.sendMessage(msg);
                        }
                        }
                        long finish = SystemClock.elapsedRealtime();
                        long elapsed = finish - start;
                        // Subtracting the work time keeps a steady 40 ms cycle. If the scan took
                        // 15 ms, the thread sleeps 25 ms, and it never sleeps a negative amount.
                        SystemClock.sleep(pollInterval - elapsed > 0 ? pollInterval - elapsed : 0);
                    }
                }
            }
        }
    }
    
    public void setScrollerView(ScrollerView scrollerView) {
        this.scrollerView = scrollerView;
    }
    
    private LayerView.DropListener onDropListener = new LayerView.DropListener() {
        @Override
        public void onDrop(View view, MotionEvent event) {
            LayerView layerView = (LayerView)view;
            ProductItem layer = findLayerByView((LayerView)view);
            selectedIndex = findLayerIndexByView((LayerView)view);
            
            // Converts the raw drop x to a timeline pixel by adding the scroll offset and removing
            // half the screen width. Example: rawX 540, scrollX 1200 and screen 1080 give 1200.
            int mMargin=(int)event.getRawX()+ scrollerView.getScrollX()-screenWidth/2;
            int new_start = findNonOverlappingStart(mMargin, layerView.getWidth(), layer);
            
            // -1 means no non-overlapping spot was found. The bar then keeps its old margin, and
            // the scroller is realigned to the playback position.
            if (new_start != -1) {
                // Undo
                EditAction mProduct = new EditAction();
                mProduct.projectId = EditingActivity.currentProject.id;
                mProduct.videoIndex = selectedIndex;
                mProduct.layerType = 4;
                mProduct.layerId = layer.getIndex();
                mProduct.actionType = 3;
                // The undo record keeps the start and end times from before the move; only pixel
                // values are changed below.
                mProduct.startTime = layer.getStartTime();
                mProduct.endTime = layer.getEndTime();
                EditingActivity.undoManager.addAction(mProduct);
                // Change start pixel
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layerView.getLayoutParams();
                params.leftMargin = new_start;
                layer.setStartPx(new_start);
                layer.setEndPx(new_start+layerView.getWidth());
                EditProjectProvider.updateProductLayer(EditingActivity.currentProject.id, layer);
                layerView.setLayoutParams(params);
                // Refresh videoEditor
                videoEditor.seekTo2(scrollerView.getProgress());
                if(actionHandler!=null){
                    final Message msg = actionHandler.obtainMessage(8);
                    actionHandler.sendMessage(msg);
                }
            } else {
                scrollerView.setProgress((int) videoEditor.getPlaybackPosition());
            }
        }
    };
    
    private LayerView.MoveScrollListener onScrollListener = new LayerView.MoveScrollListener() {
        @Override
        public void onScrollLeft() {
            if (scrollerView != null) {
                scrollerView.startScrollLeft();
            } 
        }
        @Override
        public void onScrollRight() {
            if (scrollerView != null) {
                scrollerView.startScrollRight();
            }
        }
        @Override
        public void onScrollStop() {
            scrollerView.stopAutoScroll();
        }
    };
    
    private LayerView.DragHandlerListener onDragHandleListener = new LayerView.DragHandlerListener() {
        @Override
        public void onLeftHandlerTouch(MotionEvent event) {
            // Both handles act on the currently selected bar, found through isSelected(). They
            // assume a selection exists when a handle is touched.
            LayerView layerView = getSelectedLayerView();
            ProductItem layer = getSelectedLayer();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragStartX = (int)event.getRawX();
                dragStartWidth = layerView.getWidth();
                dragStartLeft = layer.getStartTime();
            } else {
                // Moving left widens the bar: with a start width of 80, touch-down at x=500 and
                // the finger at x=470, new_width is 110.
                int new_width = dragStartWidth + dragStartX - (int)event.getRawX();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layerView.getLayoutParams();
                if (new_width == dragStartWidth) {
                    // no changes
                } else {
                    // minimum layer width
                    if (new_width < ClipBase.MIN_WIDTH) {
                        new_width = ClipBase.MIN_WIDTH;
                    } else { // maximum layer width
                        // The growth in width is capped by the free pixels between this bar's left
                        // edge and the nearest layer end to its left, or the timeline start.
                        int max_width = leftGapAt(layer.getStartPx());
                        if (new_width - layerView.getWidth() >= max_width) {
                            new_width = layerView.getWidth() + max_width;
                        }
                    }
                    params.width = new_width;
                    // The left margin and startPx move left by the same delta that the width grew,
                    // so the right edge and endPx stay where they were.
                    params.leftMargin = params.leftMargin - (new_width - layerView.getWidth());
                    layer.setWidth(new_width);
                    layer.setStartPx(layer.getStartPx() - (new_width - layerView.getWidth()));
                    layer.setDuration(layer.getEndTime() - layer.getStartTime());
                    EditProjectProvider.updateProductLayer(EditingActivity.currentProject.id, layer);
                    layerView.setLayoutParams(params);
                    
                    // Every move event resizes and persists, but an undo action is recorded only
                    // once, when the finger lifts, using the start time saved at touch-down.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Undo
                        EditAction mProduct = new EditAction();
                        mProduct.projectId = EditingActivity.currentProject.id;
                        mProduct.videoIndex = selectedIndex;
                        mProduct.layerType = 4;
                        mProduct.layerId = layer.getIndex();
                        mProduct.actionType = 4;
                        mProduct.startTime = dragStartLeft;
                        mProduct.endTime = layer.getEndTime();
                        EditingActivity.undoManager.addAction(mProduct);
                    }
                }
            }
        }
        @Override
        public void onRightHandlerTouch(MotionEvent event) {
            LayerView layerView = getSelectedLayerView();
            ProductItem layer = getSelectedLayer();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragStartX = (int)event.getRawX();
                dragStartWidth = layerView.getWidth();
                dragStartRight = layer.getEndTime();
            } else {
                // Moving right widens the bar by the finger's travel since ACTION_DOWN; the left
                // margin is not touched.
                int new_width = dragStartWidth + (int)event.getRawX() - dragStartX;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layerView.getLayoutParams();
                if (new_width == dragStartWidth) {
                    // no changes
                } else {
                    // minimum layer width
                    if (new_width < ClipBase.MIN_WIDTH) {
                        new_width = ClipBase.MIN_WIDTH;
                    } else { // maximum layer width
                        // The growth is capped by the gap up to the next layer start on the right,
                        // or the timeline end.
                        int max_width = rightGapAt(layer.getEndPx());
                        if (new_width - layerView.getWidth() >= max_width) {
                            new_width = layerView.getWidth() + max_width;
                        }
                    }
                    params.width = new_width;
                    layer.setWidth(new_width);
                    
                    // endPx moves by the same width delta. Its new value is based on
                    // layerView.getWidth(), the width still laid out before setLayoutParams takes
                    // effect.
                    layer.setEndPx(new_width - layerView.getWidth() + layer.getEndPx());
                    layer.setDuration(layer.getEndTime() - layer.getStartTime());
                    EditProjectProvider.updateProductLayer(EditingActivity.currentProject.id, layer);
                    layerView.setLayoutParams(params);
                    
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Undo
                        EditAction mProduct = new EditAction();
                        mProduct.projectId = EditingActivity.currentProject.id;
                        mProduct.videoIndex = selectedIndex;
                        mProduct.layerType = 4;
                        mProduct.layerId = layer.getIndex();
                        mProduct.actionType = 4;
                        mProduct.startTime = layer.getStartTime();
                        mProduct.endTime = dragStartRight;
                        EditingActivity.undoManager.addAction(mProduct);
                    }
                }
            }
        }
    };
    
    public void setDragDropLayout(RelativeLayout layout) {
        dragDropLayout = layout;
    }
    
    public void setActionHandler(Handler handler) {
        actionHandler = handler;
    }
    
    /**
     * Re-derives the bar's position from the item's start time, using the same
     * 4000-units-to-SCALE_WIDTH scale, while keeping the view's current pixel width. The end pixel
     * then follows from the start plus that width.
     */
    public void updateLayerView(int index) {
        LayerView layerView = layerViews.get(index);
        ProductItem layer = layers.get(index);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layerView.getLayoutParams();
        layer.setStartPx((int)(layer.getStartTime()*ScrollerView.SCALE_WIDTH/4000.0F));
        layer.setEndPx(layer.getStartPx() + layerView.getWidth());
        layer.setDuration(layer.getEndTime() - layer.getStartTime());
        layer.setWidth(layer.getEndPx() - layer.getStartPx());
        params.leftMargin= layer.getStartPx();
        params.width = layer.getWidth();
        layerView.setLayoutParams(params);
    }
    
    public void clearSelection() {
        for(int i = 0; i < layerViews.size(); i++){
            layerViews.get(i).setSelected(false);
        }
        selectedIndex = NO_SELECTION;
    }
    
    public LayerView getSelectedLayerView() {
        if (layerViews != null) {
            for(int i = 0; i < layerViews.size(); i++){
                if(layerViews.get(i).isSelected()){
                    return layerViews.get(i);
                }
            }
        }
        return null;
    }
    
    /**
     * The selection is read from the views' selected state, not from selectedIndex, and the
     * matching item is found by the shared index.
     */
    public ProductItem getSelectedLayer() {
        if (layerViews != null) {
            for(int i = 0; i < layerViews.size(); i++){
                if(layerViews.get(i).isSelected()){
                    return layers.get(i);
                }
            }
        }
        return null;
    }
    
    public ProductItem findLayerByView(LayerView layerView) {
        if (layerViews != null) {
            for(int i = 0; i < layerViews.size(); i++){
                if(layerViews.get(i).equals(layerView)){
                    return layers.get(i);
                }
            }
        }
        return null;
    }
    
    public int findLayerIndexByView(LayerView layerView) {
        if (layerViews != null) {
            for(int i = 0; i < layerViews.size(); i++){
                if(layerViews.get(i).equals(layerView)){
                    return i;
                }
            }
        }
        return NO_SELECTION;
    }
    
    public LayerView findViewByLayer(ProductItem layer) {
        if (layers != null) {
            for(int i = 0; i < layers.size(); i++){
                if(layers.get(i).equals(layer)){
                    return layerViews.get(i);
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the distance from position to the nearest layer end at or before it, or to zero if
     * there is none. Example: position 300 with layer ends at 120 and 250 gives 50. Layers ending
     * after position give a negative gap and are ignored.
     */
    public int leftGapAt(int position) {
        int min_left_gap = position;
        int left_gap;
        if (layers != null) {
            for(int i = 0; i < layers.size(); i++){
                left_gap = position - layers.get(i).getEndPx();
                if (left_gap >=0 && left_gap < min_left_gap) {
                    min_left_gap = left_gap;
                }
            }
        }
        return min_left_gap;
    }
    
    /**
     * Mirrors leftGapAt to the right. The default is the distance to the timeline width, and
     * layers starting before position are ignored.
     */
    public int rightGapAt(int position) {
        int min_right_gap = videoTimeline.getWidth()-position;
        int right_gap;
        if (layers != null) {
            for(int i = 0; i < layers.size(); i++){
                right_gap = layers.get(i).getStartPx() - position;
                if (right_gap >=0 && right_gap < min_right_gap) {
                    min_right_gap = right_gap;
                }
            }
        }
        return min_right_gap;
    }
    
    /**
     * Returns a start for a bar of the given width that does not overlap any layer other than
     * layer itself, or -1. First it clamps the start to the timeline bounds, which counts as one
     * relocation. A second overlap after any relocation gives -1.
     */
    public int findNonOverlappingStart(int startPx, int width, ProductItem layer) {
        int new_start, i;
        boolean overlapping = false;
        // Check for borders
        if (startPx < 0) {
            overlapping = true;
            startPx = 0;
            new_start = 0;
        } else if (startPx + width > videoTimeline.getWidth()) {
            overlapping = true;
            // Clamping to the right keeps one spare pixel: a 1000 px timeline and an 80 px bar
            // give a start of 919.
            new_start = videoTimeline.getWidth() - width - 1;
            startPx = videoTimeline.getWidth() - width - 1;
        } else {
            new_start = startPx;
        }
        // Check for overlapping
        if (layers != null) {
            for(i = 0; i < layers.size(); i++){
                // any overlapping
                if (layers.get(i).getEndPx() >= startPx &&
                        layers.get(i).getStartPx() <= startPx + width &&
                        !layers.get(i).equals(layer)) {
                    // already clamped or moved once: no place for the new image to fit
                    if (overlapping) {
                        return -1;
                    }
                    // try to move layer to nearest left/right position
                    if (startPx < layers.get(i).getStartPx() +
                            layers.get(i).getWidth()/2) {
                        // position of the left border at the left part when able to fit
                        if (layers.get(i).getStartPx() - width < 0) {
                            new_start = layers.get(i).getEndPx() + 1;
                        } else {
                            new_start = layers.get(i).getStartPx() - width - 1;
                        }
                    } else {
                        // position of the left border at the right part when able to fit
                        if (layers.get(i).getEndPx() + 1 + width > videoTimeline.getWidth()) {
                            new_start = layers.get(i).getStartPx() - width - 1;
                        } else {
                            new_start = layers.get(i).getEndPx() + 1;
                        }
                    }
                    // The loop restarts from the first layer, because i becomes 0 after i++, so
                    // the new position is checked against every layer again.
                    startPx = new_start;
                    overlapping = true;
                    // check for new overlappings
                    i = -1;
                }
            }
        }
        return new_start;
    }
    
    public void refreshViews() {
        for(int i = 0; i < layerViews.size(); i++){
            layerViews.get(i).toggleDimmed();
        }
    }
    
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index was stored under key NO_SELECTION when the bar was added and kept current
            // by removeLayerAt, so it matches the bar's position in both lists.
            int index = (Integer)v.getTag(NO_SELECTION);
            // Switch selected state of the layer
            if (layerViews.get(index).isSelected()) {
                layerViews.get(index).setSelected(false);
                selectedIndex = NO_SELECTION;
            } else {
                // Clear selected state from other layers
                for (int i = 0; i < layerViews.size(); i++) {
                    if (i == index) {
                        layerViews.get(i).setSelected(true);
                    } else {
                        layerViews.get(i).setSelected(false);
                    }
                }
                selectedIndex = index;
            }
            // Send message to update icons state
            if(actionHandler!=null){
                // arg2 carries the new selectedIndex, which is -1 after a deselect, so the
                // receiver can update icons for the current state.
                Message msg = actionHandler.obtainMessage(9, 2, selectedIndex);
                actionHandler.sendMessage(msg);
            }
        }
    };
}
