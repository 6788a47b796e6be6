/*
 * Wraps another RecyclerView adapter and inserts section header rows into its item list, laid out
 * in a GridLayoutManager where each header fills a whole row. setSections turns each section's
 * wrapped-item index into a header position and stores the sections in a SparseArray keyed by that
 * position. toAdapterPosition and toWrappedPosition then translate between the two index spaces by
 * counting the headers that come before a position. Every adapter callback first asks
 * isSectionHeader, then either binds the header itself or forwards to the wrapped adapter with a
 * translated position and a view type shifted by one. An observer on the wrapped adapter keeps the
 * item-present flag and change notifications in step.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norremex.android.R;

import java.util.Arrays;
import java.util.Comparator;

/** 
 * A wrapping adapter that displays section headers within a {@link RecyclerView} using a grid layout.
 */
public class GridSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Wrapped view types are reported plus one and taken back minus one in onCreateViewHolder, so
     * a wrapped type of 0 does not collide with this value.
     */
    private static final int TYPE_HEADER = 0;
    private LayoutInflater inflater;
    private RecyclerView.Adapter wrappedAdapter;
    // sparse array to save all positions at which the sections occur
    private SparseArray<GridSectionItem> sectionMap = new SparseArray<GridSectionItem>();
    private final Context context;
    
    /**
     * False when the wrapped adapter is empty; getItemCount then reports 0, so the headers are
     * hidden too. Every observer callback refreshes it.
     */
    private boolean hasItems = true;
    private RecyclerView recyclerView;

    /**
     * Holds the title and count text views of the section header layout inflated in
     * onCreateViewHolder.
     */
    public static class GridSectionHeaderHolder extends RecyclerView.ViewHolder {
    	public TextView titleView;
    	public TextView countView;

        public GridSectionHeaderHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.list_project_section_txt_title);
            countView = (TextView) v.findViewById(R.id.list_project_section_txt_count);
        }
    }

    /**
     * Registers the forwarding observer and installs the span-size lookup, so the RecyclerView
     * must already have a GridLayoutManager when this runs. Headers appear only once setSections
     * has been called.
     */
    public GridSectionAdapter(Context context, RecyclerView recyclerView, RecyclerView.Adapter wrappedAdapter) {
    	this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.wrappedAdapter = wrappedAdapter;
        this.hasItems = wrappedAdapter.getItemCount() > 0;
        this.context = context;
        this.recyclerView = recyclerView;

        // register an observer on the wrapped adapter to forward its data changes
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            	hasItems = wrappedAdapter.getItemCount() > 0;
                GridSectionAdapter.this.notifyDataSetChanged();
            }
            
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
            	hasItems = wrappedAdapter.getItemCount() > 0;
                // Maps the first and last changed wrapped items to adapter positions and notifies
                // the whole span between them, so any header inside it is rebound too. With
                // sections at items 0 and 3, a change to items 2..3 becomes adapter 3..5, a count
                // of 3 that includes the header at 4.
                int start = toAdapterPosition(positionStart);
                GridSectionAdapter.this.notifyItemRangeChanged(start, toAdapterPosition(positionStart + itemCount - 1) - start + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
            	// Insertions and removals only trigger a full refresh; the section map is not
            	// rebuilt here, so header positions stay where setSections put them.
            	hasItems = wrappedAdapter.getItemCount() > 0;
                GridSectionAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
            	hasItems = wrappedAdapter.getItemCount() > 0;
                GridSectionAdapter.this.notifyDataSetChanged();
            }
        });
        
        // This cast throws unless the RecyclerView uses a GridLayoutManager.
        final GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        
        // section headers take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position)
            {
                // A header takes every span of its row, which pushes the items after it onto a new
                // row; other items take one span. With 2 spans, a section of 3 items fills one
                // full row and half of the next.
                return isSectionHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	RecyclerView.ViewHolder holder;
    	
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_project_section, parent, false);
            holder = new GridSectionHeaderHolder(v);
        } else {
            // Undoes the +1 shift from getItemViewType before asking the wrapped adapter.
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
        }
        
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header shows its title and its stored itemCount in parentheses. That count is whatever
        // the section was built with, not a live count of the wrapped items.
        if (isSectionHeader(position)) {
            ((GridSectionHeaderHolder)holder).titleView.setText(sectionMap.get(position).title);
            ((GridSectionHeaderHolder)holder).countView.setText("(" + sectionMap.get(position).itemCount + ")");
        } else {
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Wrapped types go out shifted up by one; onCreateViewHolder reverses the shift.
        return isSectionHeader(position) ? TYPE_HEADER : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    /**
     * Sets the sections for this adapter. The array is sorted by itemPosition before use.
     * 
     * @param sections
     *            the sections array
     */
    public void setSections(GridSectionItem[] sections) {
        sectionMap.clear();

        // Sorts the caller's array in place by itemPosition. Arrays.sort on objects is stable, so
        // sections that share an itemPosition keep their given order.
        Arrays.sort(sections, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareItems((GridSectionItem) o, (GridSectionItem) o1);
            }

            public int compareItems(GridSectionItem a, GridSectionItem b) {
                return a.itemPosition == b.itemPosition ? 0 : a.itemPosition < b.itemPosition ? -1 : 1;
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (GridSectionItem section : sections) {
            // Each earlier header pushes later items down by one. Sections at items 0 and 3 get
            // headers at 0 and 4, which leaves adapter 1..3 for items 0..2 and adapter 5 onward
            // for items 3 and up. Two sections at the same item give back-to-back headers.
            section.headerPosition = section.itemPosition + offset;
            // Keys arrive in ascending order, which suits append and lets the conversion loops
            // below stop at the first larger entry.
            sectionMap.append(section.headerPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Converts a wrapped adapter position to an adapter position (calculated with section headers).
     * 
     * @param position
     *            the wrapped adapter position
     * @return adapter position
     */
    public int toAdapterPosition(int position) {
    	// Counts the sections whose first item is at or before the given item, relying on
    	// ascending order to stop early. With headers before items 0 and 3, item 3 counts 2 and
    	// maps to 5, while item 2 counts 1 and maps to 3.
    	int offset = 0;
        for (int i = 0; i < sectionMap.size(); i++) {
            if (sectionMap.valueAt(i).itemPosition <= position) {
            	offset++;
            } else {
                break;
            }
        }
        
        return position + offset;
    }

    /**
     * Converts an adapter position to the position within the wrapped adapter. This is the reverse function to
     * {@link #toAdapterPosition(int)}.
     * 
     * @param position
     *            the adapter position
     * @return wrappedAdapterPosition or -1 if adapter position is a header
     */
    public int toWrappedPosition(int position) {
    	int result = position;
    	
        if (isSectionHeader(position)) {
        	result = -1;
        } else {
            // Subtracts one for each header at or before the position. With headers at 0 and 4,
            // adapter 5 loses 2 and maps to item 3; adapter 3 loses 1 and maps to item 2.
            int offset = 0;
            for (int i = 0; i < sectionMap.size(); i++) {
                if (sectionMap.valueAt(i).headerPosition <= position) {
                    offset--;
                } else {
                    break;
                }
            }
            
            result = position + offset;
        }
        
        return result;
    }

    /**
     * Checks if the item at the specified adapter position is a section header.
     */
    public boolean isSectionHeader(int position) {
        // SparseArray.get yields null for a key it does not hold, so only header positions match.
        return sectionMap.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by their index in the section map, so the
        // first header is MAX_VALUE and the second MAX_VALUE - 1, which keeps headers distinct
        // from each other. Items use the wrapped adapter's id.
        return isSectionHeader(position) ? Integer.MAX_VALUE - sectionMap.indexOfKey(position) : 
        	wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemCount() {
        // The total is the items plus one row per section, or 0 when the wrapped adapter is empty,
        // even if sections were set.
        return (hasItems) ? wrappedAdapter.getItemCount() + sectionMap.size() : 0;
    }

    /**
     * Section items for this adapter.
     */
    public static class GridSectionItem {
        /**
         * Adapter position of the header, filled in by setSections rather than by the
         * constructors.
         */
        int headerPosition;
        /**
         * Number shown in the header's parentheses; it stays 0 with the two-argument constructor.
         */
        int itemCount = 0;
        /**
         * Wrapped-adapter index of the section's first item, and the sort key in setSections.
         */
        int itemPosition;
        String title;

        /**
         * The section argument is the wrapped index where the section starts.
         */
        public GridSectionItem(int section, String title) {
            this.itemPosition = section;
            this.title = title;
        }

        public GridSectionItem(int section, String title, int count) {
            this.itemPosition = section;
            this.title = title;
            this.itemCount = count;
        }

        public String getTitle() {
            return title;
        }
    }
}
