/*
 * Shows a clip thumbnail with two draggable handles that trim the clip's start and end, shading
 * the cut-off parts with masks. bindClip must run first: it stores the clip and sizes the masks
 * from its trim points, and every touch handler and pixel/time conversion reads that clip.
 * Dragging a handle resizes its mask, turns the new width into a time, and writes that time into
 * the clip. On finger-up it pushes an EditAction onto the shared undo manager, and every event is
 * then passed to the optional drag listener. All pixel math uses the display width, not the
 * measured view width, so it lines up only when the layout spans the screen.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norremex.android.R;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.undo.EditAction;
import com.norremex.android.util.CommonUtils;

public class TrimLayout extends RelativeLayout {

    /**
     * Ids for the two containers; the center bar's RIGHT_OF and LEFT_OF rules look them up, so
     * they must differ from each other and from any other child id in this layout.
     */
    @android.support.annotation.IdRes
    private static final int LEFT_ID = 1;
    @android.support.annotation.IdRes
    private static final int RIGHT_ID = 2;


    private Context context;
    /**
     * Width of the default display in pixels; the right handle's raw touch x is measured against
     * it.
     */
    private int screenWidth;

    private VideoClip clip;
    /**
     * Pixel width standing for the clip's whole original duration: the screen width minus one
     * handle margin on each side, e.g. 1080 - 2 * 48 = 984 where 16dp is 48px.
     */
    private int contentWidth;

    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private RelativeLayout leftHandle;
    private RelativeLayout rightHandle;
    private RelativeLayout leftMask;
    private RelativeLayout rightMask;
    private LinearLayout centerBar;
    private ImageView thumbnailView;

    /**
     * Trim start and trim end captured at ACTION_DOWN on the left and right handle, so the
     * finger-up edit record can hold the value from before the drag.
     */
    private int leftStart = 0;
    private int rightStart = 0;

    private LayerView.DragHandlerListener dragHandlerListener = null;

    /**
     * Field initializers run after the superclass constructor, so getContext() is already set; the
     * same value is both the handle width and the thumbnail's side inset.
     */
    private int handleMargin = CommonUtils.dpToPx(getContext(), 16);
    /**
     * Extra pixels subtracted in both handles' clamps, on top of the 2000-unit minimum span.
     */
    private int gap = 0;

    public TrimLayout(Context context) {
        super(context);

        this.context = context;

        init();
    }

    public TrimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init();
    }

    public TrimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        init();
    }

    /**
     * Builds the children in code: the thumbnail fills the view inset by handleMargin, a left
     * container holds mask then handle pinned left, a right container holds handle then mask
     * pinned right, and a center bar stretches between them. Masks start at width 0, so each
     * handle sits over the thumbnail's inset edge until its mask grows and pushes it inward.
     */
    private void init() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        this.screenWidth = size.x;
        this.contentWidth = this.screenWidth - this.handleMargin * 2;

        // thumbnail
        thumbnailView = new ImageView(context);
        LayoutParams thumbLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbLayoutParams.setMargins(this.handleMargin, 0, this.handleMargin, 0);
        thumbnailView.setLayoutParams(thumbLayoutParams);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);

        // mask
        leftMask = new RelativeLayout(context);
        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        leftMask.setLayoutParams(leftLayoutParams);
        leftMask.setBackgroundColor(Color.parseColor("#BB000000"));
        rightMask = new RelativeLayout(context);
        LayoutParams rightLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        rightMask.setLayoutParams(rightLayoutParams);
        rightMask.setBackgroundColor(Color.parseColor("#BB000000"));

        // handle
        leftHandle = new RelativeLayout(context);
        LinearLayout.LayoutParams leftHandleLayoutParams = new LinearLayout.LayoutParams(handleMargin, LayoutParams.MATCH_PARENT);
        leftHandle.setLayoutParams(leftHandleLayoutParams);
        leftHandle.setBackgroundResource(R.drawable.img_handler_left);

        rightHandle = new RelativeLayout(context);
        LinearLayout.LayoutParams rightHandleLayoutParams = new LinearLayout.LayoutParams(handleMargin, LayoutParams.MATCH_PARENT);
        rightHandle.setLayoutParams(rightHandleLayoutParams);
        rightHandle.setBackgroundResource(R.drawable.img_handler_right);

        // container
        leftContainer = new LinearLayout(context);
        leftContainer.setId(LEFT_ID);
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams leftContainerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftContainerLayoutParams.addRule(ALIGN_PARENT_LEFT);
        leftContainer.setLayoutParams(leftContainerLayoutParams);
        leftContainer.addView(leftMask);
        leftContainer.addView(leftHandle);

        rightContainer = new LinearLayout(context);
        rightContainer.setId(RIGHT_ID);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rightContainerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightContainerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        rightContainer.setLayoutParams(rightContainerLayoutParams);
        rightContainer.addView(rightHandle);
        rightContainer.addView(rightMask);

        // center bar
        centerBar = new LinearLayout(context);
        centerBar.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams centerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerLayoutParams.addRule(RIGHT_OF, leftContainer.getId());
        centerLayoutParams.addRule(LEFT_OF, rightContainer.getId());
        centerBar.setLayoutParams(centerLayoutParams);
        centerBar.setBackgroundResource(R.drawable.img_handler_center);

        // Added in this order so the containers and bar draw on top of the thumbnail.
        addView(thumbnailView);
        addView(leftContainer);
        addView(rightContainer);
        addView(centerBar);

        leftHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // New left mask width is the raw screen x minus two thirds of the handle width;
                // e.g. rawX 300 with a 48px handle gives 300 - 32 = 268.
                int newX = (int)event.getRawX() - leftHandle.getWidth() * 2 / 3;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftMask.getLayoutParams();
                // Clamp so the kept span never drops below timeToPixels(2000) next to the right
                // mask. E.g. 1000px for 20000 units gives 100px; with a 200px right mask the limit
                // is 1000 - 200 - 0 - 100 = 700. Math.max stops a negative width when the right
                // mask already leaves no room.
                if (newX < 0) {
                    layoutParams.width = 0;
                } else if (newX > contentWidth - rightMask.getWidth() - gap - timeToPixels(2000)) {
                    layoutParams.width = Math.max(0, contentWidth - rightMask.getWidth() - gap - timeToPixels(2000));
                } else {
                    layoutParams.width = newX;
                }
                leftMask.setLayoutParams(layoutParams);
                clip.setTrimStart(pixelsToTime(layoutParams.width));
                clip.recalcDuration();

                // record the trim in the edit history
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    leftStart = pixelsToTime(layoutParams.width);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditAction editAction = new EditAction();
                    editAction.projectId = EditingActivity.currentProject.id;
                    editAction.videoIndex = clip.getOrientation();
                    editAction.layerType = 1;
                    editAction.layerId = clip.getSelectedIndex();
                    editAction.actionType = 4;
                    editAction.startTime = leftStart;
                    editAction.endTime = (int)(clip.getOriginalDuration() - pixelsToTime(rightMask.getWidth()));
                    EditingActivity.undoManager.addAction(editAction);
                }

                if (dragHandlerListener != null) {
                    dragHandlerListener.onLeftHandlerTouch(event);
                }

                // Consuming every event keeps the following MOVE and UP events coming to this
                // handle.
                return true;
            }
        });

        rightHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The finger's distance from the right screen edge, less two thirds of the handle
                // width, becomes the right mask width; e.g. screen 1080, rawX 800, 48px handle
                // gives 1080 - 800 - 32 = 248.
                int newX = screenWidth - (int)event.getRawX() - rightHandle.getWidth() * 2 / 3;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightMask.getLayoutParams();
                if (newX < 0) {
                    layoutParams.width = 0;
                } else if (newX > contentWidth - leftMask.getWidth() - gap - timeToPixels(2000)) {
                    layoutParams.width = Math.max(0, contentWidth - leftMask.getWidth() - gap - timeToPixels(2000));
                } else {
                    layoutParams.width = newX;
                }
                rightMask.setLayoutParams(layoutParams);
                // Trim end counts from the clip's start: original duration minus the time the
                // right mask covers.
                clip.setTrimEnd(clip.getOriginalDuration() - pixelsToTime(layoutParams.width));
                clip.recalcDuration();

                // record the trim in the edit history
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rightStart = (int) clip.getOriginalDuration() - pixelsToTime(layoutParams.width);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditAction editAction = new EditAction();
                    editAction.projectId = EditingActivity.currentProject.id;
                    editAction.videoIndex = clip.getOrientation();
                    editAction.layerType = 1;
                    editAction.layerId = clip.getSelectedIndex();
                    editAction.actionType = 4;
                    editAction.startTime = pixelsToTime(leftMask.getWidth());
                    editAction.endTime = rightStart;
                    EditingActivity.undoManager.addAction(editAction);
                    clip.createLastFrame(context);
                }

                if (dragHandlerListener != null) {
                    dragHandlerListener.onLeftHandlerTouch(event);
                }

                return true;
            }
        });
    }

    /**
     * Call before any handle is touched; the masks are sized at once from the clip's current trim
     * points.
     */
    public void bindClip(Bitmap thumbnail, VideoClip clip) {
        this.clip = clip;
        thumbnailView.setImageBitmap(thumbnail);
        updateWidths();
    }

    /**
     * Maps a width in pixels to clip time, truncating; e.g. 250px of a 1000px content width on a
     * 20000-unit clip gives 250 * 20 = 5000.
     */
    private int pixelsToTime(int pixels) {
        return (int)(pixels * ((float)clip.getOriginalDuration() / contentWidth));
    }

    /**
     * Inverse of pixelsToTime; with 1000px for 20000 units, 2000 units map to 100px.
     */
    private int timeToPixels(int time) {
        return (int)(time * ((float)contentWidth / clip.getOriginalDuration()));
    }

    /**
     * Sets each mask to the share of the content width that its trimmed-off time takes: left from
     * trim start, right from the time after trim end. E.g. 1000px, duration 20000, start 5000, end
     * 15000 gives 250px on each side.
     */
    private void updateWidths() {
        float leftMaskWidth = contentWidth * ((float)clip.getTrimStart() / clip.getOriginalDuration());
        ViewGroup.LayoutParams layoutParams = leftMask.getLayoutParams();
        layoutParams.width = (int)leftMaskWidth;
        leftMask.setLayoutParams(layoutParams);

        float rightMaskWidth = contentWidth * ((float)(clip.getOriginalDuration() - clip.getTrimEnd()) / clip.getOriginalDuration());
        layoutParams = rightMask.getLayoutParams();
        layoutParams.width = (int)rightMaskWidth;
        rightMask.setLayoutParams(layoutParams);
    }

    /**
     * The listener gets each event from both handles after the clip has been updated.
     */
    public void setOnDragHandlerListener(LayerView.DragHandlerListener listener) {
        this.dragHandlerListener = listener;
    }
}
