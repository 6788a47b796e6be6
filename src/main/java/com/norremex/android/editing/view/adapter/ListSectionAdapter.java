/*
 * Wraps another RecyclerView adapter and slots section header rows in front of the wrapped items
 * that start each section, for a plain list with no span handling. setSections sorts the sections
 * and records each header's adapter position in a SparseArray. toAdapterPosition and
 * toWrappedPosition convert indices by counting the headers that come before. Each callback checks
 * isSectionHeader, then either binds the header itself or passes the translated position to the
 * wrapped adapter, with view types offset by one. An observer on the wrapped adapter updates the
 * item-present flag and forwards changes.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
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
 * A wrapping adapter that displays section headers within a {@link RecyclerView}.
 */
public class ListSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Wrapped view types travel as type + 1, so a wrapped type 0 stays distinct from this header
     * type.
     */
    private static final int TYPE_HEADER = 0;
    private LayoutInflater inflater;
    private RecyclerView.Adapter wrappedAdapter;
    // sparse array to save all positions at which the sections occur
    private SparseArray<ListSectionItem> sectionMap = new SparseArray<ListSectionItem>();
    private final Context context;
    
    /**
     * Set from the wrapped adapter's count at construction and on each change. When false, the
     * whole list, headers included, reports zero items.
     */
    private boolean hasItems = true;

    /**
     * Binds to the same section layout and view ids as the grid variant.
     */
    public static class ListSectionHeaderHolder extends RecyclerView.ViewHolder {
    	public TextView titleView;
    	public TextView countView;

        public ListSectionHeaderHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.list_project_section_txt_title);
            countView = (TextView) v.findViewById(R.id.list_project_section_txt_count);
        }
    }

    /**
     * Unlike the grid variant, this needs no RecyclerView. The forwarding observer is registered
     * here, and headers appear once setSections is called.
     */
    public ListSectionAdapter(Context context, RecyclerView.Adapter wrappedAdapter) {
    	this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
        this.hasItems = wrappedAdapter.getItemCount() > 0;

        // register an observer on the wrapped adapter to forward its data changes
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            	hasItems = wrappedAdapter.getItemCount() > 0;
                ListSectionAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
            	hasItems = wrappedAdapter.getItemCount() > 0;
                // Each changed wrapped item is notified at its own adapter position, so headers
                // lying between them are not rebound. With headers before items 0 and 3, items 2
                // and 3 notify adapter positions 3 and 5.
                for (int i = 0; i < itemCount; i++) {
                    ListSectionAdapter.this.notifyItemChanged(toAdapterPosition(positionStart + i));
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
            	// Any insertion or removal refreshes everything; the header map stays as
            	// setSections left it.
            	hasItems = wrappedAdapter.getItemCount() > 0;
                ListSectionAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
            	hasItems = wrappedAdapter.getItemCount() > 0;
                ListSectionAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	RecyclerView.ViewHolder holder;
    	
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_project_section, parent, false);
            holder = new ListSectionHeaderHolder(v);
        } else {
            // Reverses the +1 offset applied in getItemViewType.
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
        }
        
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header shows its title and its stored itemCount in parentheses.
        if (isSectionHeader(position)) {
            ((ListSectionHeaderHolder)holder).titleView.setText(sectionMap.get(position).title);
            ((ListSectionHeaderHolder)holder).countView.setText("(" + sectionMap.get(position).itemCount + ")");
        } else {
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    /**
     * Sets the sections for this adapter. The array is sorted by itemPosition before use.
     * 
     * @param sections
     *            the sections array
     */
    public void setSections(ListSectionItem[] sections) {
        sectionMap.clear();

        // Sorts the passed array itself by itemPosition. The sort is stable, so equal positions
        // keep their order.
        Arrays.sort(sections, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareItems((ListSectionItem) o, (ListSectionItem) o1);
            }

            public int compareItems(ListSectionItem a, ListSectionItem b) {
                return a.itemPosition == b.itemPosition ? 0 : a.itemPosition < b.itemPosition ? -1 : 1;
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (ListSectionItem section : sections) {
            // The header position is the item position plus the number of headers already placed:
            // items 0, 2 and 5 give headers at 0, 3 and 7.
            section.headerPosition = section.itemPosition + offset;
            // Keys are strictly ascending, which matches append and the early break in the
            // conversion loops.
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
    	// Adds one for each section starting at or before the item. With headers before items 0, 2
    	// and 5, item 4 gets an offset of 2 and maps to 6.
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
            // Removes one for each header at or before the position. With headers at 0, 3 and 7,
            // adapter 6 loses 2 and maps to item 4, while adapter 8 loses 3 and maps to item 5.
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
        return sectionMap.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // A header gets Integer.MAX_VALUE minus its index among the sections; an item gets the
        // wrapped adapter's id.
        return isSectionHeader(position) ? Integer.MAX_VALUE - sectionMap.indexOfKey(position) : 
        	wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemCount() {
        // The total is items plus headers, but 0 whenever the wrapped adapter has nothing.
        return (hasItems) ? wrappedAdapter.getItemCount() + sectionMap.size() : 0;
    }

    /**
     * Section items for this adapter.
     */
    public static class ListSectionItem {
        /**
         * Set by setSections; the constructors leave it at 0.
         */
        int headerPosition;
        /**
         * Displayed in parentheses in the header; it is 0 unless the three-argument constructor is
         * used.
         */
        int itemCount = 0;
        /**
         * Index in the wrapped adapter where the section starts.
         */
        int itemPosition;
        String title;

        public ListSectionItem(int section, String title) {
            this.itemPosition = section;
            this.title = title;
        }

        public ListSectionItem(int section, String title, int count) {
            this.itemPosition = section;
            this.title = title;
            this.itemCount = count;
        }

        public String getTitle() {
            return title;
        }
    }
}
