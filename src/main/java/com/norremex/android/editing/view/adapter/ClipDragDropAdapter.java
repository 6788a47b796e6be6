/*
 * Backs a drag-to-reorder strip of video clips on the DragSortAdapter library, with optional
 * header and footer view types encoded as in the music list. Long-pressing a clip whose progress
 * is 0 starts a drag. The library calls move for each step, which reorders the shared clip list in
 * place. onDrop then records one undo entry and sends message 7 if the clip ended somewhere else.
 * Item ids are the clips' own ids and are declared stable.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norremex.android.R;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.undo.EditAction;

import java.util.List;

public class ClipDragDropAdapter extends com.makeramen.dragsortadapter.DragSortAdapter<ClipDragDropAdapter.ClipViewHolder> {
    private static final String TAG = "DragDrop" + "RecyclerViewAdapter";

    private View headerView = null;
    private View footerView = null;
    private boolean headerVisible = false;
    private boolean footerVisible = false;

    private Context context = null;
    private List<VideoClip> clips = null;
    private Handler actionHandler = null;
    /**
     * Drag state: the origin is set only by the first move of a drag, the target by every move,
     * and onDrop resets all three.
     */
    private int dragFromPosition = -1;
    private int dragToPosition = -1;
    private VideoClip draggedClip = null;

    public ClipDragDropAdapter(Context context, RecyclerView recyclerView, List<VideoClip> items) {
        super(recyclerView);

        this.context = context;
        this.clips = items;
        setHasStableIds(true);
    }

    public void setActionHandler(Handler handler) {
        this.actionHandler = handler;
    }


    // Provide a new view holder when requested
    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) { // if type is header
            return createHeaderViewHolder(parent, viewType);
        } else if (viewType == -2147483647) { // if type is footer
            return createFooterViewHolder(parent, viewType);
        } else {
            return createClipViewHolder(parent, viewType - 2); // item view types are stored shifted by 2 (see getItemViewType)
        }
    }

    // Create the derived view that's used to display the item in the list.
    public ClipViewHolder createClipViewHolder(ViewGroup parent, final int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clip_listview_layout, parent, false);
        // Build and return a new view holder.
        return new ClipViewHolder(this, view);
    }


    public ClipViewHolder createHeaderViewHolder(ViewGroup parent, final int viewType) {
        if (headerView != null) {
            ClipViewHolder viewHolder = new ClipViewHolder(this, headerView);
            return viewHolder;
        }
        return null;
    }

    public ClipViewHolder createFooterViewHolder(ViewGroup parent, final int viewType) {
        if (footerView != null) {
            ClipViewHolder viewHolder = new ClipViewHolder(this, footerView);
            return viewHolder;
        }
        return null;
    }


    // Display data at the specified position
    @Override
    public void onBindViewHolder(ClipViewHolder holder, final int position) {
        if (position == 0 && holder.getItemViewType() == Integer.MIN_VALUE) {
            bindHeader(holder, position);
        } else if (position == getClipCount() && holder.getItemViewType() == -2147483647) {
            bindFooter(holder, position);
        } else {
            int normalizedPosition = position - ((isHeaderVisible()) ? 1 : 0);
            bindClipItem(holder, normalizedPosition);
        }
    }

    // Display data at the specified position
    public void bindClipItem(ClipViewHolder holder, final int position) {
        VideoClip clip = clips.get(position);

        // Reuses the drawable and matrix of the clip's own thumbnail view but zeroes the
        // translation entries (indices 2 and 5), so the scale is kept and the image starts at this
        // cell's top-left.
        holder.thumbView.setScaleType(ImageView.ScaleType.MATRIX);
        holder.thumbView.setImageDrawable(clip.getThumbnailView().getDrawable());
        Matrix matrix = new Matrix(clip.getThumbnailView().getImageMatrix());
        float[] values = new float[9];
        matrix.getValues(values);
        values[2] = 0;
        values[5] = 0;
        matrix.setValues(values);
        holder.thumbView.setImageMatrix(matrix);

        // hide selected item
        holder.container.setVisibility((getDraggingId() == getItemId(position)) ? View.INVISIBLE : View.VISIBLE);
        // The dragged clip's cell is INVISIBLE rather than GONE, keeping its space open while the
        // drag shadow stands in for it.
        holder.container.postInvalidate();

        // The position tag is set on every bind, so it follows the row when views are recycled.
        holder.getItemView().setTag(-1, position);
        // Only clips whose progress is 0 can start a drag; others get the listener cleared so a
        // recycled view does not keep one from an earlier bind.
        if (clip.getProgress() == 0) {
            holder.getItemView().setOnLongClickListener(holder);
        } else {
            holder.getItemView().setOnLongClickListener(null);
        }
    }


    public void bindHeader(ClipViewHolder holder, final int position) {
    }

    public void bindFooter(ClipViewHolder holder, final int position) {
    }


    @Override
    public int getItemCount() {
        int count = getClipCount();
        if (isHeaderVisible()) {
            count++;
        }
        if (isFooterVisible()) {
            count++;
        }
        return count;
    }

    public int getClipCount() {
        return (clips == null) ? 0 : clips.size();
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }


    // Return the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0 && isHeaderVisible()) {
            viewType = Integer.MIN_VALUE;
        } else if (position == getClipCount() && isFooterVisible()) {
            viewType = -2147483647;
        } else {
            viewType = getClipItemType(position);
            if (viewType != Integer.MAX_VALUE - 2) {
                new IllegalStateException("DragDropRecyclerViewAdapter offsets your BasicItemType by 2.");
            }
            viewType += 2; // shifted by 2; Integer.MIN_VALUE and Integer.MIN_VALUE + 1 are the header and footer types
        }
        return viewType;
    }

    public int getClipItemType(int position) {
        return Integer.MAX_VALUE - 2; // becomes Integer.MAX_VALUE after the shift in getItemViewType
    }


    @Override
    public long getItemId(int position) {
        // Ids come straight from the clips, giving the stable ids declared in the constructor.
        return clips.get(position).getClipId();
    }

    @Override
    public int getPositionForId(long type) {
        // Linear scan for the clip with the given id; -1 when none matches.
        for (int idx = 0; idx < clips.size(); idx++) {
            if (clips.get(idx).getClipId() == type) {
                return idx;
            }
        }
        return -1;
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // Only the first move of a drag records the origin and the clip being moved. E.g. dragging
        // from 1 over 2 to 3 calls move(1,2) then move(2,3), leaving origin 1 and target 3.
        if (dragFromPosition == -1) {
            dragFromPosition = fromPosition;
            draggedClip = clips.get(fromPosition);
        }
        // The list itself is reordered at each step, so the data order always matches what is on
        // screen.
        clips.add(toPosition, clips.remove(fromPosition));
        dragToPosition = toPosition;
        return true;
    }

    @Override
    public void onDrop() {
        // A clip dragged back to its start leaves origin equal to target, as does a drop with no
        // move (both -1), and then nothing is recorded or sent.
        if (dragFromPosition != dragToPosition) {
            // record the reorder in the edit history
            EditAction editAction = new EditAction();
            editAction.projectId = EditingActivity.currentProject.id;
            editAction.videoIndex = draggedClip.getOrientation();
            editAction.layerType = 1;
            editAction.layerId = draggedClip.getSelectedIndex();
            editAction.actionType = 3;
            EditingActivity.undoManager.addAction(editAction);

            if (actionHandler != null) {
                Message msg = actionHandler.obtainMessage(7);
                actionHandler.sendMessage(msg);
            }
        }

        dragFromPosition = -1;
        dragToPosition = -1;
        draggedClip = null;
    }


    /**
     * A long-press starts the library drag, and the shadow builder draws the dragged view without
     * its foreground.
     */
    static class ClipViewHolder extends com.makeramen.dragsortadapter.DragSortAdapter.ViewHolder implements View.OnLongClickListener {
        private View itemView;
        private RelativeLayout container;
        private ImageView thumbView;
        private ImageView selectedIcon;
        private ImageView iconView;

        public ClipViewHolder(com.makeramen.dragsortadapter.DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);

            this.itemView = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.clip_container);
            thumbView = (ImageView) itemView.findViewById(R.id.clip_img_thumb);
            selectedIcon = (ImageView) itemView.findViewById(R.id.clip_img_selected);
            iconView = (ImageView) itemView.findViewById(R.id.clip_img_icon);
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            startDrag();
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View v, Point touchPoint) {
            return new com.makeramen.dragsortadapter.NoForegroundShadowBuilder(v, touchPoint);
        }

        public View getItemView() {
            return this.itemView;
        }
    }

}
