/*
 * Shows a list of suggestion strings through the content hooks of HeaderRecyclerViewAdapter, with
 * no header or footer. setData refills the list the adapter was built with and can mark the last
 * row as highlighted. bindContentViewHolder styles and tags each row. Clicks on a row or on its
 * icon go through one shared listener to the callback set with setOnItemClickListener.
 */
package com.norremex.android.list.decoration;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public  class SearchAutoCompleteAdapter extends HeaderRecyclerViewAdapter {
    private final String TAG = "SearchAutoCompleteRecyclerViewAdpater";
    
    private Context context = null;
    /**
     * The list given to the constructor is kept by reference, so setData clears and refills that
     * same list.
     */
    private ArrayList<String> items = null;

    private View.OnClickListener clickListener;
    private boolean highlightLast = true;

    public SearchAutoCompleteAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items; 
    }
    
    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public List getItems() {
        return items;
    }
    
    /**
     * Copies each string into the existing list rather than replacing the list, then stores the
     * highlight flag and rebinds every row. A null argument throws NullPointerException at the
     * first logging call.
     */
    public void setData(ArrayList<String> items, boolean doHighlight) {
        CommonUtils.logDebug("changedata", items.toString());
        
        this.items.clear();
        for ( int i = 0 ; i < items.size() ; i++ ) {
            this.items.add(i, items.get(i).toString());
        }
        
        CommonUtils.logDebug("리스트", this.items.toString());

        this.highlightLast = doHighlight;

        notifyDataSetChanged();
    }
    
    public boolean isHighlightLast() {
        return highlightLast;
    }
    
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // 컨텐츠를 만들어서 리턴한다.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_auto_complete_recycler_layout, parent, false);
        return new AutoCompleteViewHolder(v);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        AutoCompleteViewHolder autoViewHolder = (AutoCompleteViewHolder) holder;
        if (autoViewHolder != null) {
            // Only the last row is highlighted, and only while highlightLast is set: it gets the
            // first color and a hidden icon, while every other row gets the second color and a
            // visible icon. Both branches set the text, color and visibility, so a recycled holder
            // carries nothing over.
            if (highlightLast && position == items.size() - 1) {
                autoViewHolder.titleView.setText(items.get(position).toString());
                autoViewHolder.titleView.setTextColor(Color.parseColor("#506dff"));

                autoViewHolder.iconView.setVisibility(View.GONE);
            } else {
                autoViewHolder.titleView.setText(items.get(position).toString());
                autoViewHolder.titleView.setTextColor(Color.parseColor("#e5000000"));

                autoViewHolder.iconView.setVisibility(View.VISIBLE);
            }
            
            // The clicked view carries its data in tags: on the row, key -1 holds the position and
            // key -2 the string. The icon gets only the string, so this code never sets key -1 on
            // it.
            autoViewHolder.itemView.setTag(-1, position);
            autoViewHolder.itemView.setTag(-2, items.get(position));
            autoViewHolder.itemView.setOnClickListener(itemClickListener);

            autoViewHolder.iconView.setTag(-2, items.get(position));
            autoViewHolder.iconView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public int getContentCount() {
        int count = 0;
        // A null list counts as zero rows.
        if (items != null) count = items.size();

        return count;
    }

    @Override
    public int getContentItemType(int position) {
        // Every row has the same view type, so all holders come from one layout.
        return 0;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns null, paired with hasHeader returning false. The footer methods below follow
        // hasFooter in the same way.
        return null;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * A single listener is shared by all rows. It forwards the clicked view only if a callback is
     * set, and it reads clickListener at click time, so a later setOnItemClickListener call still
     * applies.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // 콜백을 날린다.
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    };

    public class AutoCompleteViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public AutoCompleteViewHolder(final View itemView) {
            super(itemView);
            
            titleView = (TextView) itemView.findViewById(R.id.search_auto_complete_text);
            iconView = (ImageView) itemView.findViewById(R.id.search_auto_complete_icon);
            
        }
    }
}
