/*
 * Shows up to six product thumbnails in a horizontal strip with no header or footer, so every
 * position goes straight to the content create and bind methods. getContentCount caps the row
 * count at six. bindContentViewHolder overlays the sixth tile with a "+N" count when there are
 * more products than fit. Taps on a tile are passed to the caller's listener, with the position
 * stored on the view. setProducts replaces the list contents in place and rebinds.
 */
package com.norremex.android.list.video2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.Product;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ProductListAdapter extends HeaderRecyclerViewAdapter {

    /**
     * The constructor replaces this empty list with its argument, held by reference. setProducts
     * then edits that same list.
     */
    private ArrayList<Product> products = new ArrayList<Product>();
    private View.OnClickListener clickListener = null;
    Context context;
    public ProductListAdapter(Context c, ArrayList<Product> data) {
        this.products = data;
        context = c;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type is treated as content, matching hasHeader and hasFooter, which both
        // return false.
        return createContentViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_now_video_product_item, parent, false);
        final ProductViewHolder holder = new ProductViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {



        return null;
    }


    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // An empty or null list binds nothing; getContentCount already reports 0 rows in that
        // case.
        if (holder!= null && products != null && !products.isEmpty()) {
            ProductViewHolder itemHolder = (ProductViewHolder)holder;

            PublicFunction.loadImage(itemHolder.thumbnail, products.get(position).thumbnailImgUrl);
            // The overlay needs 7 or more products. With 9, position 5 (the sixth tile) shows
            // "+4", counting itself and the three tiles not shown. With exactly 6, all are visible
            // and no overlay appears. The else branch hides the overlay again on recycled holders.
            if (position == 5 && products.size()>=7) {
                itemHolder.moreText.setText("+" + String.valueOf(products.size()-5));
                itemHolder.moreFrame.setVisibility(View.VISIBLE);
            } else {
                itemHolder.moreFrame.setVisibility(View.GONE);
            }
            // The position goes under tag key -1 for the click handler. The listener and tag are
            // reset on each bind because holders are reused.
            holder.itemView.setOnClickListener(internalClickListener);
            holder.itemView.setTag(-1, position);
        }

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
    public int getContentItemType(int position) {
        return 0;
    }

    @Override
    public int getContentCount() {

        // at most six product thumbnails are shown
        int count = 6;

        // For example, 3 products give 3 rows, 10 give 6, and null or empty gives 0.
        if (products != null && !products.isEmpty()) {
            if (products.size()<6) count = products.size();
        } else {
            count = 0;
        }

        return count;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }


    public void setOnItemClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Looks up clickListener at tap time, so with no listener set, taps do nothing.
     */
    private final View.OnClickListener internalClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if(clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };



    public void setProducts(ArrayList<Product> list) {
        // The held list may be the caller's list from the constructor. Its contents are copied
        // before clearing, so passing that same list keeps them. An empty input clears the list.
        ArrayList<Product> source = new ArrayList<Product>(list);
        products.clear();
        if (!source.isEmpty()) {
            for(int i=0;i<source.size();i++){

                products.add(source.get(i));
            }






        }
        // The rebind re-runs getContentCount, so the six-row cap and the "+N" overlay follow the
        // new size.
        notifyDataSetChanged();
    }


    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public RelativeLayout moreFrame;
        public TextView moreText;

        public ProductViewHolder(View v) {
            super(v);
            thumbnail = (SimpleDraweeView) v.findViewById(R.id.now_video_product_img);
            moreFrame = (RelativeLayout) v.findViewById(R.id.now_video_product_more_frame);
            moreText = (TextView) v.findViewById(R.id.now_video_product_more_text);

        }
    }
}
