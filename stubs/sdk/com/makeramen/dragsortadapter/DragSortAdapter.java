// Stand-in for the DragSortAdapter library, which no registry serves. A RecyclerView adapter whose items
// are reordered by dragging: startDrag begins a system drag of the holder's item; while it moves over
// another item the subclass's move(from, to) reorders the data and the list is told of the move; when
// the drag ends onDrop is called.
package com.makeramen.dragsortadapter;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    private long draggingId = RecyclerView.NO_ID;

    public DragSortAdapter(final RecyclerView recyclerView) {
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        return event.getLocalState() == DragSortAdapter.this;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                        int to = (child == null) ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                        int from = getPositionForId(draggingId);
                        if (to != RecyclerView.NO_POSITION && from >= 0 && from != to && move(from, to)) {
                            notifyItemMoved(from, to);
                        }
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        int position = getPositionForId(draggingId);
                        draggingId = RecyclerView.NO_ID;
                        onDrop();
                        if (position >= 0) notifyItemChanged(position);
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    /** The adapter position of the item with this stable id, or -1. */
    public abstract int getPositionForId(long id);

    /** Moves the item at fromPosition to toPosition in the data; true if it moved. */
    public abstract boolean move(int fromPosition, int toPosition);

    /** Called when a drag ends. */
    public void onDrop() {
    }

    /** The stable id of the item being dragged, or RecyclerView.NO_ID. */
    public long getDraggingId() {
        return draggingId;
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        private final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        public void startDrag() {
            Point touchPoint = new Point(itemView.getWidth() / 2, itemView.getHeight() / 2);
            adapter.draggingId = getItemId();
            itemView.startDrag(null, getShadowBuilder(itemView, touchPoint), adapter, 0);
            adapter.notifyItemChanged(getAdapterPosition());
        }

        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }
    }
}
