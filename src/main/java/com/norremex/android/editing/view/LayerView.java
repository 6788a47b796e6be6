/*
 * Renders one timeline layer row, an inflated icon and title, with two touch modes. While selected
 * it shows a handle overlay and forwards touches on its left and right handles to a
 * DragHandlerListener. While unselected and drag-enabled, a long press hides the row and adds a
 * bitmap snapshot of it to an external drag layout. Later move events slide the snapshot under the
 * finger and report edge scrolling through MoveScrollListener. The next touch event that is
 * neither DOWN nor MOVE removes the snapshot, restores the row and reports the drop.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.util.CommonUtils;

public class LayerView extends RelativeLayout implements View.OnLongClickListener, View.OnTouchListener {
    /**
     * Captured on each ACTION_DOWN so a later long press knows where the finger went down;
     * touchOffsetY is the touch's y inside this view, subtracted so the snapshot keeps the same
     * vertical grab point.
     */
    float downRawX, downRawY;
    float offsetX;
    float touchOffsetY;
    private DragHandlerListener dragHandlerListener;
    private DropListener dropListener;
    private MoveScrollListener moveScrollListener;

    private ImageView iconView;
    private ImageView leftHandler;
    private ImageView rightHandler;
    private TextView titleView;
    private RelativeLayout selectedLayout;
    private RelativeLayout dragDropLayout;

    /**
     * Pixel width of the band at each screen edge that requests auto-scroll while dragging, taken
     * from CommonUtils.dpToPx(50) in initViews.
     */
    private int edgeThreshold = 0;

    private boolean selected = false;
    private boolean dragging = false;
    private boolean canDragDrop = false;
    private int screenWidth = 0;
    /**
     * Snapshot shown in dragDropLayout during a drag; null whenever no drag is in progress.
     */
    private ImageView dragImage = null;
    private boolean dimmed = false;

    public LayerView(Context context) {
        super(context);
        initViews();
    }

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from every constructor; the row and both handle views share this object as touch
     * listener, so onTouch tells them apart by view id.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.timeline_layer_view, this, true);

        iconView = (ImageView)findViewById(R.id.layer_img_icon);
        titleView = (TextView)findViewById(R.id.layer_txt_title);

        selectedLayout = (RelativeLayout)findViewById(R.id.layer_selected_layout);
        leftHandler = (ImageView)findViewById(R.id.layer_selected_left_handler);
        rightHandler = (ImageView)findViewById(R.id.layer_selected_right_handler);
        leftHandler.setOnTouchListener(this);
        rightHandler.setOnTouchListener(this);

        setOnTouchListener(this);

        edgeThreshold = CommonUtils.dpToPx(getContext(), 50);
    }



    public void setIconImage(int redResId) {
        if(iconView != null) {
            iconView.setImageResource(redResId);
        }
    }

    public void setTitleText(String text) {
        if(titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Alternates between full opacity and 20% opacity; only the dimmed flag records the state, so
     * setAlpha calls made elsewhere do not change which way the next toggle goes.
     */
    public void toggleDimmed() {
        if(dimmed) {
            setAlpha(1f);
            dimmed = false;
        } else {
            setAlpha(0.2f);
            dimmed = true;
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Besides the framework state, swaps the icon for the handle overlay; the cached flag also
     * puts onTouch into handle mode and makes onLongClick refuse to start a drag.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        if(this.selected) {
            selectedLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            selectedLayout.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be set before a drag: with the default 0, any move whose x is outside the left band
     * takes the right-edge branch, since x > 0 - edgeThreshold.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setDragDropLayout(RelativeLayout dragDropLayout) {
        this.dragDropLayout = dragDropLayout;
    }

    public void setOnDragHandlerListener(DragHandlerListener dragHandlerListener) {
        this.dragHandlerListener = dragHandlerListener;
    }

    public void setOnDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setOnMoveScrollViewListener(MoveScrollListener moveScrollListener) {
        this.moveScrollListener = moveScrollListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(selected) {
            if (view.getId() == R.id.layer_selected_left_handler) {
                dragHandlerListener.onLeftHandlerTouch(motionEvent);
                // Keeps ancestor ViewGroups from intercepting the rest of this gesture while a
                // handle is moved.
                requestDisallowInterceptTouchEvent(true);
                return true;
            } else if (view.getId() == R.id.layer_selected_right_handler) {
                dragHandlerListener.onRightHandlerTouch(motionEvent);
                requestDisallowInterceptTouchEvent(true);
                return true;
            } else {
                return false;
            }
        } else {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                offsetX = view.getX() - motionEvent.getRawX();
                touchOffsetY = motionEvent.getY();
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                // Returning false lets normal View handling run, which is where the long press
                // that starts a drag is detected.
                return false;
            } else if(dragging) {
                if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
                    requestDisallowInterceptTouchEvent(true);

                    if(dragImage != null) {
                        dragImage.animate().x(motionEvent.getRawX())
                                .y(motionEvent.getRawY() - touchOffsetY)
                                .setDuration(0)
                                .start();
                    }

                    // Example: with edgeThreshold 150 and screenWidth 1080, rawX 100 requests left
                    // scrolling, rawX 1000 right scrolling and rawX 500 a stop; every move is
                    // consumed.
                    if(motionEvent.getRawX() < 0 + edgeThreshold) {
                        if(moveScrollListener != null) moveScrollListener.onScrollLeft();
                        return true;
                    } else if(motionEvent.getRawX() > screenWidth - edgeThreshold) {
                        if(moveScrollListener != null) moveScrollListener.onScrollRight();
                        return true;
                    } else {
                        if(moveScrollListener != null) moveScrollListener.onScrollStop();
                        return true;
                    }
                } else {
                    // UP, CANCEL or any other action except DOWN and MOVE ends the drag, and
                    // scrolling is stopped before onDrop receives this final event.
                    dragging = false;
                    setVisibility(View.VISIBLE);
                    setParentsClipping(this, true);
                    requestDisallowInterceptTouchEvent(false);
                    dragDropLayout.removeView(dragImage);
                    dragImage = null;
                    if(moveScrollListener != null) moveScrollListener.onScrollStop();
                    if(dropListener != null) dropListener.onDrop(this, motionEvent);
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A drag starts only when the row is unselected, drag is enabled and a drag layout is set;
        // returning true consumes the long click.
        if(!selected && canDragDrop) {
            if(dragDropLayout != null) {
                dragging = true;

                setDrawingCacheEnabled(true);
                buildDrawingCache(true);
                Bitmap bitmap = getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                dragImage = new ImageView(getContext());
                dragImage.setLayoutParams(new RelativeLayout.LayoutParams(getWidth(), getHeight()));
                dragImage.setBackground(drawable);
                // Duration 0 places the snapshot at once; raw screen coordinates are used directly
                // as positions inside dragDropLayout.
                dragImage.animate().x(downRawX).y(downRawY - touchOffsetY).setDuration(0).start();
                destroyDrawingCache();

                dragDropLayout.addView(dragImage);

                setParentsClipping(this, false);
                setVisibility(View.GONE);

                return true;
            }
        }

        return false;
    }

    /**
     * Walks every ancestor up to the first parent that is not a ViewGroup; restoring passes true
     * to all of them, whatever their clipping was before the drag.
     */
    public void setParentsClipping(View view, boolean isClip) {
        while(view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view.getParent();
            viewGroup.setClipChildren(isClip);
            viewGroup.setClipToPadding(isClip);
            view = viewGroup;
        }
    }

    /**
     * The long-click listener is registered only while drag is allowed.
     */
    public void setCanDragDrop(boolean canDragDrop) {
        this.canDragDrop = canDragDrop;

        if(this.canDragDrop) {
            this.setOnLongClickListener(this);
        } else {
            this.setOnLongClickListener(null);
        }
    }

    public interface DropListener {
        void onDrop(View view, MotionEvent motionEvent);
    }

    public interface DragHandlerListener {
        void onLeftHandlerTouch(MotionEvent motionEvent);
        void onRightHandlerTouch(MotionEvent motionEvent);
    }

    /**
     * onScrollLeft or onScrollRight can fire on every move while the finger stays in an edge band;
     * onScrollStop fires outside the bands and again on drop.
     */
    public interface MoveScrollListener {
        void onScrollLeft();
        void onScrollRight();
        void onScrollStop();
    }
}
