/*
 * Shows interests as a grid of tappable tiles, with an optional header and footer, and tracks
 * which interests are chosen. Selection is held in two places kept in step: the selected flag on
 * each InterestInfo, which drives tile colours, and selectedIds, keyed by interest id, which feeds
 * getSelectedIds, getSelectedIdsText and getSelectedCount. The constructor and addInterests copy
 * flags into selectedIds, a tap flips both, and clearSelection resets both. View types are shifted
 * so that header and footer hold the two lowest int values.
 */
package com.norremex.android.list.adapter3;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.InterestInfo;
import com.norremex.android.util.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoriteRecyclerViewAdapter extends HeaderRecyclerViewAdapter {

    private final String TAG = "FavoriteRecyclerViewAdapter";

    /**
     * Selected tiles get a denser dark overlay and the accent text colour; unselected tiles get a
     * lighter overlay and white text.
     */
    private final String selectedBackgroundColor = "#cc000000";
    private final String unselectedBackgroundColor = "#33000000";
    private final String selectedTextColor = "#506dff";
    private final String unselectedTextColor = "#FFFFFF";

    private Context context = null;
    private ArrayList<InterestInfo> interests = null;
    /**
     * Keys are interest ids, not list positions, and a key is present only while that interest is
     * selected.
     */
    private SparseBooleanArray selectedIds = new SparseBooleanArray();
    /**
     * Refreshed from selectedIds after each tap.
     */
    private ArrayList<Integer> selectedList = new ArrayList<>();

    private View headerView = null;
    private View footerView = null;
    private boolean hasHeader = false;
    private boolean hasFooter = false;

    private View.OnClickListener itemClickListener = null;

    /**
     * The list is kept by reference and must not be null, since updateSelectionFromInterests
     * iterates it at once.
     */
    public FavoriteRecyclerViewAdapter(Context context, ArrayList<InterestInfo> data) {
        this.context = context;
        this.interests = data;

        updateSelectionFromInterests();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    // Integer.MIN_VALUE is the header type, Integer.MIN_VALUE + 1 the footer type; content types are shifted by 2.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if( viewType == Integer.MIN_VALUE){
            return createHeaderViewHolder(viewGroup, viewType);
        } else if( viewType == -2147483647) {
            return createFooterViewHolder(viewGroup, viewType);
        }
        // Example: the content type arrives as Integer.MAX_VALUE and is shifted back to
        // 2147483645.
        return createContentViewHolder(viewGroup, viewType - 2);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(
                R.layout.favorite_select_listitem_layout,
                parent,
                false /* attachToRoot */
        );
        return new FavoriteViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Wraps the view given to addHeaderView, or returns null if none was set.
        FavoriteViewHolder vh = null;
        if (headerView != null) {
            vh = new FavoriteViewHolder(headerView);
        }
        return vh;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        FavoriteViewHolder vh = null;
        if (footerView != null) {
            vh = new FavoriteViewHolder(footerView);
        }

        return vh;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes interests directly, with no header offset applied.
        FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;

        if (viewHolder != null) {
            DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
            // Tiles are half the screen width wide and five sixths of that high; example: a screen
            // 1080 pixels wide gives 540 by 450.
            int layoutWidthSize = displayMetrics.widthPixels / 2;
            int layoutHeightSize = layoutWidthSize - (layoutWidthSize / 6);
            viewHolder.favoriteItemLayout.setLayoutParams(new ViewGroup.LayoutParams(layoutWidthSize, layoutHeightSize));
            PublicFunction.loadImage(viewHolder.image, interests.get(position).imageUrl);
            viewHolder.text.setText(interests.get(position).interestName);

            if (interests.get(position).selected) {
                viewHolder.shadowArea.setBackgroundColor(Color.parseColor(selectedBackgroundColor));
                viewHolder.text.setTextColor(Color.parseColor(selectedTextColor));
            } else {
                viewHolder.shadowArea.setBackgroundColor(Color.parseColor(unselectedBackgroundColor));
                viewHolder.text.setTextColor(Color.parseColor(unselectedTextColor));
            }
        }

        final FavoriteViewHolder finalViewHolder = viewHolder;

        // The listener uses the position captured at this bind and is replaced on every rebind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the flag and repaints this tile at once, without notifying the adapter.
                if (interests.get(position).selected) {
                    interests.get(position).selected = false;
                    finalViewHolder.shadowArea.setBackgroundColor(Color.parseColor(unselectedBackgroundColor));
                    finalViewHolder.text.setTextColor(Color.parseColor(unselectedTextColor));
                } else {
                    interests.get(position).selected = true;
                    finalViewHolder.shadowArea.setBackgroundColor(Color.parseColor(selectedBackgroundColor));
                    finalViewHolder.text.setTextColor(Color.parseColor(selectedTextColor));
                }

                // The interest id, not the position, goes to toggleSelection, so selectedIds
                // follows the flag just flipped.
                toggleSelection(interests.get(position).interestId, finalViewHolder);

                selectedList = (ArrayList<Integer>) getSelectedIds();
                CommonUtils.logDebug("선택 아이템", selectedList.toString());

                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Example: 10 interests with both a header and a footer give 12.
     */
    @Override
    public int getItemCount() {
        int extraItemCount = 0;

        int contentCount = getContentCount();

        if( hasHeader() ) {
            ++extraItemCount;
        }
        if( hasFooter() ) {
            ++extraItemCount;
        }

        return contentCount + extraItemCount;
    }

    @Override
    public boolean hasHeader() {
        return hasHeader;
    }

    @Override
    public boolean hasFooter() {
        return hasFooter;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;

        // Position 0 is the header when one is set, and the last position is the footer when one
        // is set; every other position is content.
        if ( position == 0 && hasHeader()) {
            itemType = Integer.MIN_VALUE;
        } else if (position == getItemCount() - 1 && hasFooter()) {
            itemType = -2147483647;
        } else {
            if (getContentItemType(position) != 2147483645) {
                new IllegalStateException("");
            }

            // Adding 2 to the fixed content type gives Integer.MAX_VALUE, so content never
            // collides with the two header and footer types.
            itemType = getContentItemType(position) + 2;
        }
        return itemType;
    }

    @Override
    public int getContentItemType(int position) {
        return 2147483645;
    }


    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout favoriteItemLayout;
        public FrameLayout shadowArea;
        public SimpleDraweeView image;
        public TextView text;

        public FavoriteViewHolder(View view) {
            super(view);
            favoriteItemLayout = (RelativeLayout) view.findViewById(R.id.favorite_item_layout);
            shadowArea = (FrameLayout) view.findViewById(R.id.grid_shadow_area);
            image = (SimpleDraweeView) view.findViewById(R.id.grid_image);
            text = (TextView) view.findViewById(R.id.grid_text);
        }
    }

    /**
     * Turns the footer on and rebinds everything; a second call replaces the earlier view.
     */
    public void addFooterView(View view) {
        hasFooter = true;
        footerView = view;
        notifyDataSetChanged();
    }

    public boolean removeFooterView(View view) {

        boolean removed = false;

        // Compares by identity, so only the view currently set as footer is removed; any other
        // view returns false and changes nothing.
        if( view == footerView) {
            footerView = null;
            hasFooter = false;
            notifyDataSetChanged();
            removed = true;
        }
        return removed;
    }

    public int getFooterCount() {
        return hasFooter ? 1 : 0;
    }

    /**
     * Turns the header on and rebinds everything; a second call replaces the earlier view.
     */
    public void addHeaderView(View view) {
        hasHeader = true;
        headerView = view;
        notifyDataSetChanged();
    }

    public boolean removeHeaderView(View view) {
        boolean removed = false;

        if( view == headerView) {
            headerView = null;
            hasHeader = false;
            notifyDataSetChanged();
            removed = true;
        }

        return removed;
    }

    public int getHeaderCount() {
        return hasHeader ? 1 : 0;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getContentCount() {
        return (interests != null) ? interests.size() : 0;
    }

    public void toggleSelection(int position, FavoriteViewHolder viewHolder) {

        // Adds the key when it is absent and deletes it when present, so two calls with the same
        // id cancel out.
        if (selectedIds.get(position, false)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }

    }

    /**
     * Only adds keys, so interests whose flag is false leave existing keys alone; a repeated id
     * rewrites the same key.
     */
    private void updateSelectionFromInterests() {
        for (int i = 0; i < interests.size(); i++) {
            if (interests.get(i).selected) {
                selectedIds.put(interests.get(i).interestId, true);
            }
        }
    }


    /**
     * Clears selectedIds and the selected flag on each InterestInfo.
     */
    public void clearSelection() {
        selectedIds.clear();
        for (int i = 0; i < interests.size(); i++) {
            interests.get(i).selected = false;
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * Keys come out in ascending order because SparseBooleanArray keeps them sorted; example: ids
     * 7 and 3 give [3, 7].
     */
    public List getSelectedIds() {
        List itemsSelected = new ArrayList(selectedIds.size());
        for (int i = 0; i < selectedIds.size(); i++) {
            itemsSelected.add(selectedIds.keyAt(i));
        }
        return itemsSelected;
    }

    /**
     * Example: ids 3 and 7 build ",3,7", and substring(1) drops the leading comma to give "3,7";
     * an empty selection gives "".
     */
    public String getSelectedIdsText() {
        String result = "";
        String selected = "";

        List itemsSelected = new ArrayList(selectedIds.size());
        for (int i = 0; i < selectedIds.size(); i++) {
            itemsSelected.add(selectedIds.keyAt(i));
        }

        if (selectedIds.size() == 0) {
            result = "";
        } else {
            for (Iterator i = itemsSelected.iterator(); i.hasNext(); ) {
                Integer obj = (Integer) i.next();
                selected += "," + String.valueOf(obj);
            }
            result = selected.substring(1);
            CommonUtils.logDebug(TAG, "SELECTED : " + result);
        }

        return result;
    }

    /**
     * Appends into the list given to the constructor, so the caller's list grows too, then picks
     * up selected flags on the new entries.
     */
    public void addInterests(ArrayList<InterestInfo> data) {
        for (int i = 0; i < data.size(); i++) {
            this.interests.add(data.get(i));
        }

        updateSelectionFromInterests();

        notifyDataSetChanged();
    }
}
