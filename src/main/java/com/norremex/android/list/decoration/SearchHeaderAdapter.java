/*
 * Feeds a run of video cards framed by two fixed spacer views, one before the cards and one after
 * them. hasHeader and hasFooter always return true, so the item count is the video count plus two.
 * getItemViewType marks the first position as the header, the last as the footer, and gives each
 * card a type derived from its position. Cards show the cover, title, trimmed duration and
 * decrypted user name, and clicks go to the callback set with setOnItemClickListener.
 */
package com.norremex.android.list.decoration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.Video;
import com.norremex.android.util.DisplayUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public  class SearchHeaderAdapter extends HeaderRecyclerViewAdapter {
    private final String TAG = "SearchResultHeaderRecyclerViewAdapter";

    private Context context = null;
    private ArrayList<Video> videos = null;

    private View.OnClickListener clickListener;

    public SearchHeaderAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos; 
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // 컨텐츠를 만들어서 리턴한다.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_header_list_view, parent, false);
        return new SearchHeaderViewHolder(v);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchHeaderViewHolder thisHolder = (SearchHeaderViewHolder) holder;
        if (thisHolder != null) {
            // The position is used directly as an index into videos.
            Video video = videos.get(position);
            PublicFunction.loadImage(thisHolder.coverView, video.attachUrl);
            thisHolder.titleView.setText(video.title);
            String duration = video.durationPlaytime;
            // From eight characters on, only characters 3 to 7 are kept, so "00:03:25" shows as
            // "03:25". Shorter or null durations are passed on unchanged.
            thisHolder.durationView.setText(duration != null && duration.length() >= 8 ? duration.substring(3, 8) : duration);
            thisHolder.userView.setText(CryptoUtils.decrypt(video.name));
            
            // Tag key -2 holds the video id for the click callback.
            thisHolder.itemView.setTag(-2, video.videoId);
            thisHolder.itemView.setOnClickListener(innerClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // getContentCount already counts the header, so adding the footer gives videos.size() + 2.
        // With 3 videos there are 5 items: the header at 0, cards at 1 to 3 and the footer at 4.
        int count = getContentCount();
        if (hasFooter()) {
            count++;
        }

        return count;
    }

    @Override
    public int getContentCount() {
        // Null videos yields 0; otherwise the result is size + 1, because hasHeader is always
        // true.
        return videos == null ? 0 : hasHeader() ? videos.size() + 1 : videos.size();
    }

    @Override
    public int getContentItemType(int position) {
        // Returns the position itself, so every card position gets a distinct type.
        return videos == null ? 0 : position;
    }

    @Override
    public int getItemViewType(int position) {
        // The header type is Integer.MIN_VALUE and the footer type is Integer.MIN_VALUE + 1. The
        // card at position 3 gets type 5, which is its position plus two.
        if (position == 0 && hasHeader()) {
            return Integer.MIN_VALUE;
        } else if (position == getItemCount() - 1 && hasFooter()) {
            return -2147483647;
        } else {
            if (getContentItemType(position) == 2147483645) {
                return getContentItemType(position) + 2;
            } else {
                new IllegalStateException("");
                return getContentItemType(position) + 2;
            }
        }
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Builds a blank frame that is 11 dp wide (through DisplayUtil.dpToPx) and as tall as the
        // parent, used as spacing at the start of the list. The footer method below builds the
        // same frame.
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams((int)DisplayUtil.dpToPx(context, 11), ViewGroup.LayoutParams.MATCH_PARENT));
        // The frame is wrapped in SearchHeaderViewHolder. Its lookups find no children, so the
        // holder's fields stay null, and the bind method below leaves the holder untouched.
        return new SearchHeaderViewHolder(layout);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams((int)DisplayUtil.dpToPx(context, 11), ViewGroup.LayoutParams.MATCH_PARENT));
        return new SearchHeaderViewHolder(layout);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Forwards the clicked view to clickListener only if one is set, reading the field at click
     * time.
     */
    private View.OnClickListener innerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // 콜백을 날린다.
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    };

    public class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView durationView;
        TextView userView;
        SimpleDraweeView coverView;

        public SearchHeaderViewHolder(View itemView) {
            super(itemView);

            durationView = (TextView) itemView.findViewById(R.id.type4_cover_time);
            titleView = (TextView) itemView.findViewById(R.id.type4_text_title);
            userView = (TextView) itemView.findViewById(R.id.type4_text_user);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.type4_cover_img);
        }
    }
}
