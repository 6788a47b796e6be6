/*
 * Shows SubscriptionInfo rows, each with the publisher's photo, name and latest upload date,
 * through HeaderRecyclerViewAdapter without a header or footer. A null entry in the caller's list
 * marks a loading row. getContentItemType reports VIEW_TYPE_PROGRESS for it,
 * createContentViewHolder then makes a ProgressHolder, and bindContentViewHolder leaves that bar
 * in determinate mode. Row clicks go from clickListener to the listener given to
 * setItemClickListener, with the content position stored under tag key -1.
 */
package com.norremex.android.list.adapter3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter2.ProgressHolder;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.SubscriptionInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class SubscriptionsAdapter extends HeaderRecyclerViewAdapter {
    private final String TAG = "SubscriptionsListViewAdapter";

    private Context context = null;
    /**
     * This is the list object the caller passed in. The caller must notify this adapter after
     * changing it, and a null list counts as zero rows.
     */
    private ArrayList<SubscriptionInfo> subscriptions = null;
    
    public static final int VIEW_TYPE_ITEM = 0;            // 正常列表项
    public static final int VIEW_TYPE_PROGRESS = 1;        // 加载进度条

	private View.OnClickListener itemClickListener;          // item click listener
    
    public SubscriptionsAdapter(Context context, ArrayList<SubscriptionInfo> subscriptions) {
		this.context = context;
		this.subscriptions = subscriptions;
	}
    
    public void setItemClickListener(View.OnClickListener lineItemClickListener) {
		this.itemClickListener = lineItemClickListener;
	}
    
    public class SubscriptionViewHolder extends RecyclerView.ViewHolder
    {
        public SimpleDraweeView photo;
        public TextView name;
        public TextView time;
        public TextView count;

        public SubscriptionViewHolder(View v)
        {
            super(v);

            photo = (SimpleDraweeView) v.findViewById(R.id.subscriptions_photo);
            name = (TextView) v.findViewById(R.id.subscriptions_name_text);
            time = (TextView) v.findViewById(R.id.subscriptions_time_text);
            count = (TextView) v.findViewById(R.id.subscriptions_count_text);
        }
    }
    
    //inner class
  	public View.OnClickListener clickListener=new View.OnClickListener() {
  		@Override
  		public void onClick(View view) {
  			// The forward target is read at each click, so a later setItemClickListener takes
  			// effect; while it is null, clicks are dropped.
  			if (itemClickListener != null)
  				itemClickListener.onClick(view);
  		}        
      };
      
	@Override
	public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
        // viewType arrives here with the base class offset of 2 already removed. VIEW_TYPE_ITEM
        // gives a subscription row; any other value gives the loading row.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_listview_layout, parent, false);

            vh = new SubscriptionViewHolder(v);
        } else {
            View progressView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_layout, parent, false);

            vh = new ProgressHolder(progressView);
        }
        
        return vh;
	}

	@Override
	public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
		//put data in item
        if (holder == null) {
            return;
        }
        // Takes the same branch that getContentItemType took for this position, so the cast below
        // matches the holder built for it.
        if (this.subscriptions.get(position) != null) {

            SubscriptionViewHolder subscriptionViewHolder = (SubscriptionViewHolder)holder;

            SubscriptionInfo item = this.subscriptions.get(position);
            if (item != null) {
            	// The photo is only loaded when the publisher has at least one thumbnail;
            	// otherwise the photo is cleared.
            	if (item.publisher != null && item.publisher.thumbnails != null && item.publisher.thumbnails.size() > 0) {
            		PublicFunction.loadImage(subscriptionViewHolder.photo, item.publisher.thumbnails.get(0).attachUrl);
            	} else {
            		// Clearing the controller keeps a recycled holder from showing an earlier
            		// publisher's photo.
            		subscriptionViewHolder.photo.setController(null);
            	}

            	// The name is passed through CryptoUtils.decrypt before display; a row without a
            	// publisher shows no name.
            	subscriptionViewHolder.name.setText(item.publisher != null ? CryptoUtils.decrypt(item.publisher.name) : null);

            	// Set on every bind, so a recycled holder never keeps the previous row's date.
            	subscriptionViewHolder.time.setText(item.lastestVideoUploadDateDisplay);

                // Key -1 holds the content position so the click listener can tell which
                // subscription was tapped.
                subscriptionViewHolder.itemView.setTag(-1, position);
                subscriptionViewHolder.itemView.setOnClickListener(clickListener);
            }
         } else {
        	 ProgressHolder loadingViewHolder = (ProgressHolder) holder;
        	 // Here, unlike in RecentVideoAdapter, the loading bar is set to determinate mode.
        	 loadingViewHolder.progressBar.setIndeterminate(false);
         }
	}

	@Override
	public int getContentCount() {
		return (this.subscriptions != null) ? this.subscriptions.size() : 0;
	}

	@Override
	public int getContentItemType(int position) {
		 // A position past the list end throws IndexOutOfBoundsException. A null list is not
		 // reached here, because getContentCount then reports 0.
		 return (this.subscriptions.get(position) == null) ? VIEW_TYPE_PROGRESS: VIEW_TYPE_ITEM;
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
}
