/*
 * Drives a search result list that grows page by page, with an optional header view and footer
 * view set at runtime. The video list is shared with the SearchResultInfo given to the
 * constructor, and appendVideos adds to it. The show and hide calls swap the header and footer
 * views and their visibility flags, getContentCount and getItemCount turn those flags into a row
 * count, and getItemViewType and onCreateViewHolder encode and decode the three kinds of row. The
 * last card shows an indeterminate progress bar while progressEnabled is set.
 */
package com.norremex.android.list.decoration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.SearchResultInfo;
import com.norremex.android.parser.Video;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public  class SearchResultAdapter extends HeaderRecyclerViewAdapter {
    private final String TAG = "SearchResultMainRecyclerViewAdapter";

    private Context context = null;
    private SearchResultInfo searchResult = null;
    private ArrayList<Video> searchVideos = null;
    private ArrayList<Video> corpVideos = null;

    private View headerView = null;
    private View footerView = null;
    private boolean headerVisible = false;
    private boolean footerVisible = false;

    private boolean progressEnabled = true;

    private int pageSize = 10;

    private View.OnClickListener clickListener;

    public SearchResultAdapter(Context context, SearchResultInfo result) {
        this.context = context;
        this.searchResult = result;
        // Both lists are the result's own lists, held by reference, so appending here also changes
        // searchResult.searchVideoInfo.
        searchVideos = searchResult.searchVideoInfo;
        corpVideos = searchResult.corpVideoInfo;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void appendVideos(ArrayList<Video> videos) {
        // Null or empty input leaves the list as it is and triggers no rebind.
        if (videos == null || videos.size() == 0)
            return;

        for (Video video : videos) {
            searchVideos.add(video);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: Integer.MIN_VALUE is the header, Integer.MIN_VALUE + 1 is the
        // footer, and anything else is a content type shifted by two. The encoded
        // Integer.MAX_VALUE therefore comes back as the content type 2147483645.
        return viewType == Integer.MIN_VALUE
                ? createHeaderViewHolder(parent, viewType)
                : viewType == -2147483647
                ? createFooterViewHolder(parent, viewType)
                : createContentViewHolder(parent, viewType - 2);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_main_list_view, parent, false);
        return new ResultViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns null when no header view is set, so showHeader must have supplied one before a
        // header row is created.
        return headerView != null ? new ResultViewHolder(headerView) : null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return footerView != null ? new ResultViewHolder(footerView) : null;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResultViewHolder thisHolder = (ResultViewHolder) holder;
        if (thisHolder != null) {
            // The position is used directly as an index into searchVideos.
            Video video = searchVideos.get(position);
            PublicFunction.loadImage(thisHolder.coverView, video.attachUrl);
            thisHolder.titleView.setText(video.title);

            // When the duration is longer than seven characters, characters 3 to 7 are shown, so
            // "00:03:25" becomes "03:25". Otherwise the field is cleared, so a recycled holder
            // shows no old duration.
            if (video.durationPlaytime != null && video.durationPlaytime.length() > 7) {
                thisHolder.durationView.setText(video.durationPlaytime.substring(3, 8));
            } else {
                thisHolder.durationView.setText("");
            }
            thisHolder.userView.setText(CryptoUtils.decrypt(video.name));
            thisHolder.pickView.setText(video.pickCountDisplay + " PICKs");
            thisHolder.watchedView.setText(video.viewCountDisplay + " " + context.getString(R.string.search_item_views));
            thisHolder.timeView.setText(video.createdDateDisplay);
            
            // progress bar
            if (position == searchVideos.size() - 1 && progressEnabled) {
                thisHolder.progressBar.setVisibility(View.VISIBLE);
                thisHolder.progressBar.setIndeterminate(true);
            } else {
                thisHolder.progressBar.setVisibility(View.GONE);
            }

            // Tag key -2 holds the video id for the click callback.
            thisHolder.itemView.setTag(-2, video.videoId);
            thisHolder.itemView.setOnClickListener(innerClickListener);
        }
    }

    
    @Override
    public int getItemCount() {
        // Example: 10 videos with the header and footer visible give 10 + 1 from getContentCount
        // and one more here, 12 rows in all: the header at 0, cards at 1 to 10 and the footer at
        // 11.
        int count = getContentCount();
        if (hasFooter()) {
            count++;
        }

        return count;
    }

    private boolean isFirstItem(int position) {
        return position == 0;
    }
    
    private boolean isFooterPosition(int position) {
        // This equals the footer's index only while the header is visible; without a header, the
        // footer sits at searchVideos.size().
        return position == (searchVideos.size() + 1);
    }
    
    @Override
    public int getContentCount() {
        return searchVideos == null ? 0 : hasHeader() ? searchVideos.size() + 1 : searchVideos.size();
    }

    @Override
    public int getContentItemType(int position) {
        // Every card has this one type, which becomes exactly Integer.MAX_VALUE once
        // getItemViewType adds two.
        return 2147483645;
    }

    @Override
    public int getItemViewType(int position) {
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
        return headerVisible;
    }

    @Override
    public boolean hasFooter() {
        return footerVisible;
    }
    
    /**
     * Replaces any earlier footer view, marks the footer visible and rebinds everything so the
     * extra row appears.
     */
    public void showFooter(View view) {
        footerView = view;
        footerVisible = true;
        notifyDataSetChanged();
    }
    
    /**
     * Hides the footer only if the given view is the same instance as the current footer. Returns
     * whether it did so, and otherwise changes nothing.
     */
    public boolean hideFooter(View view) {
        boolean hide = false;
        if (view == footerView) {
            footerView = null;
            footerVisible = false;

            notifyDataSetChanged();

            hide = true;
        }

        return hide;
    }

    public int getFooterCount() {
        return footerVisible  ? 1 : 0;
    }
    
    public void showHeader(View view) {
        headerView = view;
        headerVisible = true;
        notifyDataSetChanged();
    }
    
    /**
     * Follows the same rule as hideFooter, for the header view.
     */
    public boolean hideHeader(View view) {
        boolean hide = false;
        if (view == headerView) {
            headerView = null;
            headerVisible = false;

            notifyDataSetChanged();

            hide = true;
        }

        return hide;
    }

    public int getHeaderCount() {
        return headerVisible  ? 1 : 0;
    }
    
    public boolean isProgressEnabled() {
        return progressEnabled;
    }

    /**
     * Forces a full rebind, for instance after setProgressEnabled, which only stores the flag and
     * lets the change show at the next bind.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setProgressEnabled(boolean enabled) {
        this.progressEnabled = enabled;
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

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView durationView;
        TextView userView;
        TextView pickView;
        TextView watchedView;
        TextView timeView;
        SimpleDraweeView coverView;
        ProgressBar progressBar;

        public ResultViewHolder(View itemView) {
            super(itemView);
            
            titleView = (TextView) itemView.findViewById(R.id.type3_text_title);
            durationView = (TextView) itemView.findViewById(R.id.type3_cover_time);
            userView = (TextView) itemView.findViewById(R.id.type3_text_user);
            pickView = (TextView) itemView.findViewById(R.id.type3_text_pick);
            watchedView = (TextView) itemView.findViewById(R.id.type3_text_watched);
            timeView = (TextView) itemView.findViewById(R.id.type3_text_time);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.type3_cover_img);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            
        }
    }
}
