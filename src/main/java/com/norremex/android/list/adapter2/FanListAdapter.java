/*
 * Shows a list of Profile rows in a RecyclerView, with an optional header view before them and an
 * optional footer view after them. RecyclerView asks getItemCount and getItemViewType for the
 * layout. onCreateViewHolder then splits by view type into header, footer or content holders, and
 * bindContentViewHolder fills a row from profiles. A SparseBooleanArray of checked positions sets
 * each row's button style, and toggleChecked flips one entry and rebinds every row. Taps on a row
 * or its button go through one internal listener to the listener the caller set, with the row
 * position stored on the tapped view.
 */
package com.norremex.android.list.adapter2;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.PublicFunction;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.Profile;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class FanListAdapter extends HeaderRecyclerViewAdapter {

	private final String tag = getClass().getSimpleName();
	private Context context;

	/**
	 * Held by reference from the constructor, not copied. A null list counts as zero rows in
	 * getContentCount.
	 */
	private ArrayList<Profile> profiles;
    private View headerView = null;
    private View footerView = null;

    /**
     * The add and remove methods below set and clear these flags together with headerView and
     * footerView. The flags, not the views, decide the counts and view types.
     */
    private boolean hasHeader = false;
    private boolean hasFooter = false;

    /**
     * Checked state is keyed by row position, not by profile, and a position never toggled reads
     * as false. Entries stay at their index if profiles is changed.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();


    public FanListAdapter(Context context, ArrayList<Profile> data) {
        this.context = context;
        profiles = data;
    }
    
	private View.OnClickListener clickListener = null;
	public void setOnItemClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	/**
	 * Reads clickListener when the tap happens, so a listener set after rows are bound still gets
	 * taps without a rebind. With no listener set, taps are ignored.
	 */
	private final View.OnClickListener internalClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			if(clickListener != null) {
				clickListener.onClick(v);
			}
		}
	};
	

	/**
	 * Holds the row views, looked up once per inflated layout. Header and footer holders also use
	 * this class, wrapping the supplied view, but their bind methods do nothing with these fields.
	 */
	public class FanViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public SimpleDraweeView photo;
        public TextView nameText;
        public TextView countText;
        public LinearLayout button;
        public ImageView buttonIcon;
        public TextView buttonText;
        public FanViewHolder(View v) {
            super(v);

            itemLayout = (RelativeLayout) v.findViewById(R.id.list_fan_layout_item);
            photo = (SimpleDraweeView) v.findViewById(R.id.list_fan_photo);
            nameText = (TextView) v.findViewById(R.id.list_fan_name_text);
            countText = (TextView) v.findViewById(R.id.list_fan_count_text);
            button = (LinearLayout) v.findViewById(R.id.list_fan_btn);
            buttonIcon = (ImageView) v.findViewById(R.id.list_fan_btn_img);
            buttonText = (TextView) v.findViewById(R.id.list_fan_btn_text);
        }
    }

	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Integer.MIN_VALUE and -2147483647 (MIN_VALUE + 1) are the header and footer types from
        // getItemViewType. Any other value is a content type plus 2.
        if(viewType == Integer.MIN_VALUE) {
            holder = createHeaderViewHolder(parent, viewType);
        }else if(viewType == -2147483647){
            holder = createFooterViewHolder(parent, viewType);
        } else {
            // content view types are stored shifted by 2
            holder = createContentViewHolder(parent, viewType - 2);
        }
        return  holder;
    }

	@Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fan_layout, parent, false);
		final FanViewHolder holder = new FanViewHolder(v);
		return holder;
    }
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns null when headerView is null. The header type only comes up while hasHeader is
        // true, and addHeaderView sets that flag together with headerView.
        RecyclerView.ViewHolder holder = null;
        if(headerView != null){
            holder = new FanViewHolder(headerView);
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(footerView != null){
            holder = new FanViewHolder(footerView);
        }
        return holder;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FanViewHolder itemHolder = (FanViewHolder) holder;

		if(itemHolder != null){
			final Profile profile = profiles.get(position);

			// With no thumbnails, the photo view is cleared by this bind.
			if(profile.thumbnails != null && profile.thumbnails.size() > 0) {
				PublicFunction.loadImage(itemHolder.photo, profile.thumbnails.get(0).attachUrl);
			} else {
				itemHolder.photo.setImageURI((Uri) null);
			}

			// The stored name is passed through CryptoUtils.decrypt before it is shown.
			itemHolder.nameText.setText(CryptoUtils.decrypt(profile.name));
			itemHolder.countText.setText(profile.subscriberCountDisplay + " " + context.getString(R.string.my_pick_fan));

            // Both branches set the background, icon and text colour, because a recycled holder
            // may still show the other state from an earlier row.
            if (isChecked(position)) {
				itemHolder.button.setBackgroundResource(R.drawable.bg_btn_fan_d);
				itemHolder.buttonIcon.setImageResource(R.drawable.img_check_fan);
				itemHolder.buttonText.setTextColor(ContextCompat.getColor(context, R.color.color_color01));
            } else {
				itemHolder.button.setBackgroundResource(R.drawable.bg_btn_fan);
				itemHolder.buttonIcon.setImageResource(R.drawable.img_plus_fan);
				itemHolder.buttonText.setTextColor(ContextCompat.getColor(context, R.color.color_color03));
            }

			// Listeners and tags are set on every bind because holders are reused across
			// positions. The position is stored under key -1 so the click handler can read which
			// row was tapped from the view it receives.
			itemHolder.itemLayout.setOnClickListener(internalClickListener);
			itemHolder.button.setOnClickListener(internalClickListener);

			itemHolder.button.setTag(-1, position);
			itemHolder.itemLayout.setTag(-1, position);
        }


    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {


    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {


    }
    @Override
    public int getContentCount() {
        // The header is counted with the content. For example, 5 profiles with a header give 6 and
        // without one give 5. Null profiles give 0 even with a header.
        return null == profiles ? 0 : hasHeader() ? profiles.size() + 1 : profiles.size();
    }
    @Override
    public int getItemCount() {
        // Adds one for the footer. For example, 5 profiles with a header and a footer give 7, so
        // positions run 0 to 6, and getItemViewType treats 0 as the header and 6 as the footer.
        int count = getContentCount();
        if(hasFooter()) {
            count = count + 1;
        }
        return count;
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
        int type = 0;
        if(position == 0 && hasHeader()) {
            type = Integer.MIN_VALUE;
        } else if(position == (getItemCount() -1) && hasFooter()) {
            type = -2147483647;
        } else{
            if(getContentItemType(position) != 2147483645) {
                new IllegalStateException("");
            }
            // Content rows get getContentItemType plus 2, which is 2147483645 + 2 = 2147483647
            // (Integer.MAX_VALUE). That value stays clear of the header and footer values, and
            // onCreateViewHolder subtracts the 2 again.
            type = getContentItemType(position) + 2;
        }
        return type;
    }

    @Override
    public int getContentItemType(int position) {
        return 2147483645;
    }

    public void addFooterView(View footerView) {
        this.footerView= footerView;
        this.hasFooter = true;
        // The rebind is needed because getItemCount and the type of the last position both change
        // with the footer flag.
        notifyDataSetChanged();
    }

    public boolean removeFooterView(View footerView){
        boolean result = false;
        // Matches by reference: only the same View object added earlier removes the footer. Any
        // other view returns false and changes nothing.
        if(footerView == this.footerView) {
            this.footerView = null;
            this.hasFooter = false;
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    public int getFooterCount()
    {
        int count = 0;
        if(this.hasFooter) {
            count = 1;
        }
        return count;
    }

    public void addHeaderView(View headerView) {
        this.headerView= headerView;
        this.hasHeader = true;
        notifyDataSetChanged();
    }

    public boolean removeHeaderView(View headerView){
        boolean result = false;
        // Same reference match as removeFooterView: a different view returns false and leaves the
        // header in place.
        if(headerView == this.headerView) {
            this.headerView = null;
            this.hasHeader = false;
            notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    public int getHeaderCount()
    {
        int count = 0;
        if(this.hasHeader) {
            count = 1;
        }
        return count;
    }



    /**
     * Flips the entry for this position, storing false rather than deleting it. It then rebinds
     * every row so bindContentViewHolder repaints each button from isChecked.
     */
    public void toggleChecked(int position) {
        if (checkedPositions.get(position, false)) {
            checkedPositions.put(position, false);
        } else {
            checkedPositions.put(position, true);
        }

        notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        return checkedPositions.get(position);
    }
}
