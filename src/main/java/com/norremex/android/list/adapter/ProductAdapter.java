/*
 * Feeds a RecyclerView with product rows through the HeaderRecyclerViewAdapter base, binding each
 * Product's image, name, brand, maker and price into a DetailViewHolders.ProductViewHolder. The
 * products list is held by reference and is replaced or extended through setProducts and
 * addProducts, and each change calls notifyDataSetChanged. Row taps go through one shared proxy to
 * whatever listener setOnItemClickListener last stored, so the listener can be changed or cleared
 * after rows are bound. A Handler given to setHandler gets an empty message after every
 * addProducts call.
 */
package com.norremex.android.list.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.Product;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CustomTabLayout;
import com.norremex.android.vplayer.TabPagerAdapter;

import java.util.ArrayList;

public class ProductAdapter extends HeaderRecyclerViewAdapter {

    private final String logTag = "ProductRecylerViewAdapter";
    private Video video;
    private Context context = null;
    /**
     * Holds the very list passed to the constructor or setProducts, so appends made by addProducts
     * also change that caller's list.
     */
    private ArrayList<Product> products = new ArrayList<Product>();

    private View.OnClickListener onItemClickListener = null;
    private Handler handler = null;
    private RelativeLayout detailLayout;
    private CustomTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter player;


    public ProductAdapter(Context context, ArrayList<Product> products) {

        video = null;
        this.context = context;
        this.products = products;
    }

    public void setVideo(Video video) {

        this.video = video;
        notifyDataSetChanged();
    }


    /**
     * The old list is cleared before the new one replaces it, unless it is the list passed in.
     */
    public void setProducts(ArrayList<Product> productList) {

        if (products != productList) {
            // Clearing empties the list object the caller handed in earlier, so anyone else still
            // holding that list sees it empty.
            products.clear();
        }
        products = productList;
        notifyDataSetChanged();
    }

    public void addProducts(ArrayList<Product> productList) {

        // Empty input skips the refresh but still reaches the handler message below.
        if (!productList.isEmpty()) {
            for (int i = 0; i < productList.size(); i++) {
                products.add(productList.get(i));
            }
            notifyDataSetChanged();
        }
        // Sent on every call, even when nothing was added, with what set to -300.
        if (handler != null)
            handler.sendEmptyMessage(-300);
    }


    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reports no header and no footer to the base adapter.
     */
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

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_detail_info_header_layout, parent, false);
        return new DetailViewHolders.VideoInfoHeaderViewHolder(view);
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

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_detail_product_layout, parent, false);
        return new DetailViewHolders.ProductViewHolder(view);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DetailViewHolders.ProductViewHolder holder = (DetailViewHolders.ProductViewHolder) viewHolder;
        if (holder != null) {
            if (products != null && !products.isEmpty()) {
                Product item = products.get(position);
                if (item != null) {
                    PublicFunction.loadImage(holder.thumbnail,item.imageUrl);
                    holder.titleText.setText(item.name);
                    holder.brandText.setText(item.brand);
                    holder.makerText.setText(item.manufacturer);

                    // The buy button is styled active and enabled only when status is 1 and
                    // visibility is not 1; for example, status 1 with visibility 0 is enabled, and
                    // status 1 with visibility 1 is disabled.
                    if (item.status == 1 && item.visibility != 1 ) {
                        holder.buyText.setBackground(ContextCompat.getDrawable(context,R.drawable.product_btn_buy_n));
                        holder.buyText.setTextColor(ContextCompat.getColor(context,R.color.color_color01));
                        holder.buyText.setEnabled(true);
                    } else {
                        holder.buyText.setBackground(ContextCompat.getDrawable(context,R.drawable.product_btn_buy_d));
                        holder.buyText.setTextColor(ContextCompat.getColor(context,R.color.color_4dffffff));
                        holder.buyText.setEnabled(false);
                    }
                    holder.priceText.setText(item.priceV2);
                    // Every row gets the same proxy rather than the listener itself, so a listener
                    // set later still receives taps from rows already bound.
                    holder.itemView.setOnClickListener(itemClickProxy);
                    // Runs after the enable styling, so the buy button is hidden on every bind
                    // whatever its state.
                    holder.buyText.setVisibility(View.GONE);


                    // The row position is stored on the item view, which is the same view the
                    // proxy passes on to onItemClickListener.
                    holder.itemView.setTag(-1, position);

                }
            }
        }
    }

    /**
     * Reads onItemClickListener at click time and drops the tap when none is set.
     */
    private final View.OnClickListener itemClickProxy = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(view);

            }
        }
    };

    @Override
    public int getContentCount() {

        // A null list counts as zero content rows.
        return products != null ? products.size() : 0;
    }

    @Override
    public int getContentItemType(int position) {
        return 0;
    }



}
