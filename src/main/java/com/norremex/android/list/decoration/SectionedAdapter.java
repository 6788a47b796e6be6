/*
 * Wraps another adapter and inserts section header rows among its items in a grid. setSections
 * turns each section's inner index into a wrapped position, and toWrappedPosition and
 * toInnerPosition convert between the two numberings. Every adapter call either handles a header
 * itself or forwards to the inner adapter with the converted position and view type. An observer
 * on the inner adapter keeps the wrapper's rows and content flag in step, and the span lookup
 * makes each header fill a whole grid row.
 */
package com.norremex.android.list.decoration;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private boolean hasContent = true;
    /**
     * Sections are keyed by wrapped position. SparseArray keeps its keys in ascending order, so
     * valueAt walks the headers in list order, and the early breaks in the position conversions
     * depend on that.
     */
    private SparseArray<Section> sections = new SparseArray<Section>();

    private LayoutInflater inflater;
    private int headerLayout;
    private int titleId;
    private int containerId;
    private RecyclerView recyclerView;

    private RecyclerView.Adapter innerAdapter;

    private final Context context;

    public SectionedAdapter(Context context, int headerLayout, int titleId, int containerId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerLayout = headerLayout;
        this.titleId = titleId;
        this.containerId = containerId;
        this.innerAdapter = baseAdapter;
        // With an empty inner adapter, the wrapper reports no rows at all, headers included.
        this.hasContent = baseAdapter.getItemCount() > 0;
        this.context = context;
        this.recyclerView = recyclerView;

        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasContent = innerAdapter.getItemCount() > 0;
                SectionedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasContent = innerAdapter.getItemCount() > 0;
                for (int i = 0; i < itemCount; i++) {
                    // Each changed inner item is mapped to its wrapped position and notified on
                    // its own, whereas insertions and removals rebind the whole list.
                    SectionedAdapter.this.notifyItemChanged(toWrappedPosition(positionStart + i));
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasContent = innerAdapter.getItemCount() > 0;
                SectionedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int fromPosition, int toPosition) {
                hasContent = innerAdapter.getItemCount() > 0;
                SectionedAdapter.this.notifyDataSetChanged();
            }
        });

        // The cast requires the RecyclerView to have a GridLayoutManager already set when this
        // constructor runs.
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isHeaderPosition(position)
                        ? gridLayoutManager.getSpanCount()
                        : 1;
            }
        });
    }
    
    private View.OnClickListener clickListener;
    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 is reserved for headers and inner types are stored one higher, so subtracting one
        // gives the inner adapter back its own type.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(headerLayout, parent, false);
            holder = new SectionHeaderViewHolder(view, titleId, containerId);
        } else {
            holder = innerAdapter.onCreateViewHolder(parent, viewType - 1);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        
        // Header rows show the section title and carry it under tag key -2 on their container,
        // whose clicks go to the callback. Other rows are bound by the inner adapter at their
        // inner position.
        if (isHeaderPosition(position)) {
            ((SectionHeaderViewHolder) holder).titleView.setText(sections.get(position).title);

            ((SectionHeaderViewHolder) holder).container.setTag(-2, sections.get(position).title);
            ((SectionHeaderViewHolder) holder).container.setOnClickListener(headerClickListener);
            
        } else {
            innerAdapter.onBindViewHolder(holder, toInnerPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position)
                ? TYPE_HEADER
                : innerAdapter.getItemViewType(toInnerPosition(position)) + 1;
    }
    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sorts the caller's array in place by index, so that array also ends up in header order.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.index == o1.index)
                        ? 0
                        : ((o.index < o1.index)
                        ? -1
                        : 1);
            }
        });

        int offset = 0;
        for (Section section :
                sections) {
            // Each earlier header pushes this one down by one row, so sections at inner indexes 0
            // and 4 get wrapped positions 0 and 5.
            section.wrappedPosition = section.index + offset;
            
            this.sections.append(section.wrappedPosition, section);

            ++offset;
        }

        notifyDataSetChanged();
    }

    public int toWrappedPosition(int innerPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            // Counts the headers whose index is at or before the inner position. With headers at 0
            // and 4, inner item 4 gets an offset of 2 and wrapped position 6.
            if (sections.valueAt(i).index <= innerPosition) {
                ++offset;
            } else {
                break;
            }
        }

        return innerPosition + offset;
    }

    public int toInnerPosition(int wrappedPosition) {
        if (isHeaderPosition(wrappedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        // one step back for every section header placed at or before this position
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            // With headers at wrapped positions 0 and 5, wrapped position 6 passes both and maps
            // back to inner position 4.
            if (sections.valueAt(i).wrappedPosition <= wrappedPosition) {
                --offset;
            } else {
                break;
            }
        }
        
        return wrappedPosition + offset;
    }

    public boolean isHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index in the sparse array,
        // so the first header gets Integer.MAX_VALUE itself.
        return isHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : innerAdapter.getItemId(toInnerPosition(position));
    }

    @Override
    public int getItemCount() {
        // Example: 8 inner items and 2 sections give 10 rows, while zero inner items give 0 rows
        // even when sections are set.
        return hasContent ? innerAdapter.getItemCount() + sections.size() : 0;
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // 콜백을 날린다.
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    };

    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private FrameLayout container;

        public SectionHeaderViewHolder(View view, int titleId, int containerId) {
            super(view);

            container = (FrameLayout) view.findViewById(containerId);
            titleView = (TextView) view.findViewById(titleId);
        }
    }

    public static class Section {
        /**
         * Set by setSections and stays 0 until then.
         */
        int wrappedPosition;
        int index;
        CharSequence title;

        public Section(int index, CharSequence title) {
            this.index = index;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }

        public int getIndex() {
            return index;
        }

        public int getWrappedPosition() {
            return wrappedPosition;
        }
    }
}
