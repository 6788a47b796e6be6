/*
 * Builds a trim panel: a horizontally scrolling row of small thumbnails, one per clip in the
 * shared VideoEditor.clips list, with start and end time labels and a TrimLayout frame placed
 * below it. refreshThumbnails rebuilds the row and marks the clip at the given index with a
 * selection overlay. It then binds that clip and its decoded trim image to the frame and writes
 * the clip's trim times into the labels. Tapping a thumbnail moves the selection, repeats the bind
 * and label steps for that clip, and reports its index through the Handler from setActionHandler
 * when one is set. Touching either frame handle reads the current clip's trim times into the
 * labels again.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.editing.VideoEditor;
import com.norremex.android.util.CommonUtils;

public class ThumbnailTimeBar extends RelativeLayout
{
    @SuppressWarnings("unused")
    private final String className = getClass().getSimpleName();
    /**
     * The scroll view gets this fixed id so the labels and the trim frame can be placed BELOW it
     * by RelativeLayout rules, which find their anchor by id.
     */
    @IdRes
    private final int viewId = 1;

    private Handler actionHandler = null;
    private Context context;

    private TrimLayout dragFrame;
    private TextView startTimeView;
    private TextView endTimeView;
    private HorizontalScrollView scrollView;
    private LinearLayout clipContainer;

    /**
     * Index into VideoEditor.clips of the selected clip. refreshThumbnails sets it, a thumbnail
     * tap changes it, and the drag-handle callbacks read it.
     */
    private int currentIndex = 0;


    public ThumbnailTimeBar(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    public ThumbnailTimeBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ThumbnailTimeBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setActionHandler(Handler handler)
    {
        this.actionHandler = handler;
    }

    private void initViews()
    {
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        this.scrollView = new HorizontalScrollView(this.context);
        this.scrollView.setId(this.viewId);
        this.scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // fillViewport stretches the thumbnail row to at least the scroll view's width, so a short
        // row still fills it.
        this.scrollView.setFillViewport(true);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setHorizontalFadingEdgeEnabled(false);
        this.addView(this.scrollView);

        this.clipContainer = new LinearLayout(this.context);
        this.clipContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.clipContainer.setPadding(CommonUtils.dpToPx(this.context, 9), 0, CommonUtils.dpToPx(this.context, 9), 0);
        this.scrollView.addView(this.clipContainer);

        this.startTimeView = new TextView(this.context);
        this.startTimeView.setText("00:00.0");
        this.startTimeView.setTextColor(ContextCompat.getColor(this.context, R.color.color_color13));
        this.startTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        RelativeLayout.LayoutParams startTimeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        startTimeParams.addRule(ALIGN_PARENT_LEFT);
        startTimeParams.addRule(BELOW, this.scrollView.getId());
        // Both labels start 30 (dpToPx) below the scroll view, higher than the trim frame's 52,
        // and are inset 23 from their own side.
        startTimeParams.setMargins(CommonUtils.dpToPx(this.context, 23), CommonUtils.dpToPx(this.context, 30), 0, 0);
        this.startTimeView.setLayoutParams(startTimeParams);
        this.addView(this.startTimeView);

        this.endTimeView = new TextView(this.context);
        this.endTimeView.setText("00:00.0");
        this.endTimeView.setTextColor(ContextCompat.getColor(this.context, R.color.color_color13));
        this.endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        RelativeLayout.LayoutParams endTimeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        endTimeParams.addRule(ALIGN_PARENT_RIGHT);
        endTimeParams.addRule(BELOW, this.scrollView.getId());
        endTimeParams.setMargins(0, CommonUtils.dpToPx(this.context, 30), CommonUtils.dpToPx(this.context, 23), 0);
        this.endTimeView.setLayoutParams(endTimeParams);
        this.addView(this.endTimeView);

        this.dragFrame = new TrimLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.dpToPx(context, 58));
        layoutParams.addRule(BELOW, this.scrollView.getId());
        layoutParams.setMargins(
                CommonUtils.dpToPx(context, 9),
                CommonUtils.dpToPx(context, 52),
                CommonUtils.dpToPx(context, 9), 0);
        this.dragFrame.setLayoutParams(layoutParams);
        this.addView(this.dragFrame);
        // Passing null to setOnClickListener still marks the view clickable. The frame therefore
        // takes taps instead of letting them through to views underneath, and so does the whole
        // bar through the same call at the end of this method.
        this.dragFrame.setOnClickListener(null);
        // Both handles do the same thing: on each touch event the labels are refreshed from the
        // current clip's stored trim start and end, so they show whatever values that clip holds
        // at that moment.
        this.dragFrame.setOnDragHandlerListener(new LayerView.DragHandlerListener()
        {
            @Override
            public void onLeftHandlerTouch(MotionEvent event)
            {
                ThumbnailTimeBar.this.setTime(ThumbnailTimeBar.this.currentIndex);
            }

            @Override
            public void onRightHandlerTouch(MotionEvent event)
            {
                ThumbnailTimeBar.this.setTime(ThumbnailTimeBar.this.currentIndex);
            }
        });

        this.setOnClickListener(null);
    }

    /**
     * Precondition: VideoEditor.clips is not empty, currentIndex is a valid index into it, and
     * each clip already has a thumbnail view. The closing bind and label steps call
     * get(currentIndex) without a range check.
     */
    public void refreshThumbnails(int currentIndex)
    {
        // The row is rebuilt from scratch, so each thumbnail's child index equals its clip's
        // index, which the click handler relies on through indexOfChild.
        this.clipContainer.removeAllViews();
        this.currentIndex = currentIndex;

        for(int i = 0; i < VideoEditor.clips.size(); i++)
        {

            RelativeLayout thumbLayout = new RelativeLayout(this.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = CommonUtils.dpToPx(this.context, 4);
            thumbLayout.setLayoutParams(layoutParams);

            ImageView thumbnail = new ImageView(this.context);
            thumbnail.setScaleType(ImageView.ScaleType.MATRIX);
            thumbnail.setImageDrawable(VideoEditor.clips.get(i).getThumbnailView().getDrawable());

            // The source view's matrix is copied into a new Matrix and only its translation is
            // zeroed. Each 44-by-38 thumbnail keeps the source's scale but shows the image from
            // its top-left edge, while the source view keeps its own offset.
            Matrix parentMatrix = new Matrix(VideoEditor.clips.get(i).getThumbnailView().getImageMatrix());
            float[] matrixValue1 = new float[9];
            parentMatrix.getValues(matrixValue1);
            matrixValue1[Matrix.MTRANS_X] = 0f;
            matrixValue1[Matrix.MTRANS_Y] = 0f;
            parentMatrix.setValues(matrixValue1);

            thumbnail.setImageMatrix(parentMatrix);

            thumbLayout.addView(thumbnail, new RelativeLayout.LayoutParams(
                    CommonUtils.dpToPx(this.context, 44), CommonUtils.dpToPx(this.context, 38)));

            // Selection overlay drawn over the thumbnail. It is child 1 of thumbLayout, with the
            // image at child 0, and the click handler finds it by that index.
            RelativeLayout selector = new RelativeLayout(this.context);
            selector.setBackgroundResource(R.drawable.img_movie_sel);

            thumbLayout.addView(selector,
                    new ViewGroup.LayoutParams(CommonUtils.dpToPx(this.context, 44), CommonUtils.dpToPx(this.context, 38)));

            selector.setVisibility(GONE);
            if(i == this.currentIndex)
            {
                selector.setVisibility(VISIBLE);
            }

            this.clipContainer.addView(thumbLayout);

            thumbLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // The position in the row matches the clip index because the row holds one
                    // child per clip, in list order.
                    int selectedIndex = ThumbnailTimeBar.this.clipContainer.indexOfChild(v);

                    // Every overlay is hidden first and then only the tapped one is shown, so a
                    // single thumbnail stays marked.
                    for(int j = 0; j < ThumbnailTimeBar.this.clipContainer.getChildCount(); j++)
                    {
                        RelativeLayout childLayout = (RelativeLayout) ThumbnailTimeBar.this.clipContainer.getChildAt(j);
                        childLayout.getChildAt(1).setVisibility(GONE);
                    }

                    ThumbnailTimeBar.this.currentIndex = selectedIndex;
                    thumbLayout.getChildAt(1).setVisibility(VISIBLE);

                    Bitmap bitmap = BitmapFactory.decodeFile(VideoEditor.clips.get(selectedIndex).getTrimViewPath());
                    ThumbnailTimeBar.this.dragFrame.bindClip(bitmap, VideoEditor.clips.get(selectedIndex));
                    ThumbnailTimeBar.this.setTime(selectedIndex);

                    if(ThumbnailTimeBar.this.actionHandler != null)
                    {
                        // The message's what is 9, arg1 is 0 and arg2 carries the tapped clip
                        // index.
                        Message message = ThumbnailTimeBar.this.actionHandler.obtainMessage(9, 0, selectedIndex);
                        ThumbnailTimeBar.this.actionHandler.sendMessage(message);
                    }
                }
            });
        }

        // Binds the selected clip and its decoded trim image to the frame once the row is built.
        // decodeFile returns null when the path cannot be decoded, and that null is passed on as
        // is.
        Bitmap bitmap = BitmapFactory.decodeFile(VideoEditor.clips.get(this.currentIndex).getTrimViewPath());
        this.dragFrame.bindClip(bitmap, VideoEditor.clips.get(this.currentIndex));
        this.setTime(this.currentIndex);
    }

    /**
     * The labels show the clip's trim start and end, cast to int and formatted by
     * CommonUtils.formatTime. clipIndex must be valid for VideoEditor.clips or get throws
     * IndexOutOfBoundsException.
     */
    public void setTime(int clipIndex)
    {
        if(this.startTimeView != null)
        {
            this.startTimeView.setText(CommonUtils.formatTime((int) VideoEditor.clips.get(clipIndex).getTrimStart()));
        }
        if(this.endTimeView != null)
        {
            this.endTimeView.setText(CommonUtils.formatTime((int) VideoEditor.clips.get(clipIndex).getTrimEnd()));
        }
    }
}
