/*
 * Shows a list of Video rows in a RecyclerView through HeaderRecyclerViewAdapter, which adds 2 to
 * the content view types returned here and removes it again before createContentViewHolder. A null
 * entry in the shared videos list stands for a loading row. getContentItemType maps it to
 * VIEW_TYPE_PROGRESS, createContentViewHolder then inflates a ProgressHolder, and
 * bindContentViewHolder sets its bar spinning. Filled entries get a RecentVideoViewHolder, whose
 * click passes through clickListener to the listener set with setItemClickListener, with the row's
 * position stored under tag key -1.
 */
package com.norremex.android.list.adapter3;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter2.ProgressHolder;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.Video;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RecentVideoAdapter extends HeaderRecyclerViewAdapter {
    private final String TAG = "RecentVideoRecyclerViewAdapter";
    
    private Context context = null;
    /**
     * The constructor stores the caller's list object itself, so a caller that adds or removes
     * entries must call a notify method on this adapter afterwards; a null list counts as zero
     * rows in getContentCount.
     */
    private ArrayList<Video> videos = null;
    
    public static final int VIEW_TYPE_ITEM = 0;            // 正常列表项
    public static final int VIEW_TYPE_PROGRESS = 1;        // 加载进度条
    
	private View.OnClickListener itemClickListener;          // item click listener
    
	public RecentVideoAdapter(Context context, ArrayList<Video> videos) {
		this.context = context;
		this.videos = videos;
	}
	
	public void setItemClickListener(View.OnClickListener lineItemClickListener) {
		this.itemClickListener = lineItemClickListener;
	}
	
	/**
	 * Removes the first cnt entries one at a time from the front, sending a removal notice and a
	 * full refresh after each one. cnt must not exceed the list size, because removing from an
	 * empty ArrayList throws IndexOutOfBoundsException; zero or a negative cnt does nothing.
	 */
	public void removeFirstItems(int cnt) {
		for (int i = 0; i < cnt; ++ i) {
			this.videos.remove(0);
			notifyItemRemoved(0);
			notifyDataSetChanged();
		}
	}
	
    public class RecentVideoViewHolder extends RecyclerView.ViewHolder
    {
        public SimpleDraweeView thumbnail;
        public TextView title;
        public TextView user;
        public TextView duration;
        public TextView createdDate;
        public TextView viewCount;
        public TextView pickCount;

        public RecentVideoViewHolder(View v)
        {
            super(v);

            thumbnail = (SimpleDraweeView) v.findViewById(R.id.type3_cover_img);
            title = (TextView) v.findViewById(R.id.type3_text_title);
            viewCount = (TextView) v.findViewById(R.id.type3_text_watched);
            pickCount = (TextView) v.findViewById(R.id.type3_text_pick);
            createdDate = (TextView) v.findViewById(R.id.type3_text_time);
            user = (TextView) v.findViewById(R.id.type3_text_user);
            duration = (TextView) v.findViewById(R.id.type3_cover_time);
        }
    }
    
    
   
    //inner class
    private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The target is read at click time, so a listener set after rows were bound still
			// receives the click; while none is set the click is dropped.
			if (itemClickListener != null)
				itemClickListener.onClick(view);
		}        
    };

	@Override
	public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
        // VIEW_TYPE_ITEM gives a video row; any other type, which here can only be
        // VIEW_TYPE_PROGRESS, gives the loading row.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.basic_type3_listview_layout, parent, false);

            vh = new RecentVideoViewHolder(v);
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
        // A non-null entry is bound as a video row and a null entry as the loading row, matching
        // the holder type that getContentItemType chose for the same position.
        if (this.videos.get(position) != null) {
            RecentVideoViewHolder videoItemViewHolder = (RecentVideoViewHolder)holder;

            Video item = this.videos.get(position);
            if (item != null) {
                // Each view is set on every bind, in both branches below, because holders are
                // recycled and would otherwise keep the previous video's image, alpha or text.
                videoItemViewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (item.thumbnails != null && item.thumbnails.size() > 0) {
                    PublicFunction.loadImage(videoItemViewHolder.thumbnail,
                    		item.thumbnails.get(0).attachUrl);
                    // A loaded thumbnail is dimmed to 70% opacity; the else branch clears the
                    // image and restores full opacity.
                    videoItemViewHolder.thumbnail.setAlpha(0.7f);
                } else {
                    videoItemViewHolder.thumbnail.setImageURI((Uri) null);
                    videoItemViewHolder.thumbnail.setAlpha(1.0f);
                }

                videoItemViewHolder.title.setText(item.title);

                videoItemViewHolder.viewCount.setText(item.viewCountDisplay + " Views");
                videoItemViewHolder.pickCount.setText(item.pickCountDisplay + " PICKs");
                
                // item.user is read without a check, so every video entry is expected to carry a
                // user; its name passes through CryptoUtils.decrypt before display.
                videoItemViewHolder.user.setText(CryptoUtils.decrypt(item.user.name));

                if ((item.videoMeta != null) && (item.videoMeta.size() > 0)) {
                	String durationTime = item.videoMeta.get(0).durationPlaytime;
                    // Keeps characters 3 to 7, for example "00:04:35" gives "04:35"; a shorter
                    // value is shown as it is, a null one as empty.
                    videoItemViewHolder.duration.setText(durationTime != null && durationTime.length() >= 8 ? durationTime.substring(3, 8) : durationTime);
                } else {
                    videoItemViewHolder.duration.setText("");
                }

                videoItemViewHolder.createdDate.setText(item.createdDateDisplay);

                // Stores the content position under key -1 so that a click listener can read back
                // which row was tapped with getTag(-1).
                videoItemViewHolder.itemView.setTag(-1, position);
                videoItemViewHolder.itemView.setOnClickListener(clickListener);
            }
         } else {
        	 ProgressHolder loadingViewHolder = (ProgressHolder) holder;
        	 // A null entry has no data to show, so the bar is put into indeterminate mode and
        	 // animates without a progress value.
        	 loadingViewHolder.progressBar.setIndeterminate(true);
         }
		
	}

	@Override
	public int getContentCount() {
        return (this.videos != null) ? this.videos.size() : 0;
	}

	@Override
	public int getContentItemType(int position) {
        // This must return the type that createContentViewHolder expects after the base class
        // removes its offset of 2; a position past the list end throws.
        return (this.videos.get(position) == null) ? VIEW_TYPE_PROGRESS: VIEW_TYPE_ITEM;
	}

	@Override
	public boolean hasHeader() {
		// With neither a header nor a footer, adapter positions equal content positions, and the
		// header and footer methods below are never reached.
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
