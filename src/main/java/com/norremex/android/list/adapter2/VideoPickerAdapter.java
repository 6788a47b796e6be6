/*
 * Shows up to ten video thumbnails in a RecyclerView, between a 20 dp leading spacer and a 14 dp
 * trailing spacer. Header and footer are always on, so the count is the shown videos plus two, and
 * each content position gets its own view type. When more than ten videos exist in total, the last
 * thumbnail is dimmed and shows a more overlay. Each thumbnail forwards clicks to the listener set
 * through setOnItemClickListener, with its position stored under key -1.
 */
package com.norremex.android.list.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.Video;
import com.norremex.android.util.DisplayUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class VideoPickerAdapter extends HeaderRecyclerViewAdapter {
    private final String tag = this.getClass().getSimpleName();

    private Context context;
    private ArrayList<Video> videos = new ArrayList<>();
    private long totalCount = -1;

    private View.OnClickListener clickListener = null;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onClick(v);
        }
    };

    /**
     * models must not be null. A list longer than ten is cut to a copy of its first ten, and a
     * shorter one is kept by reference; totalCount is kept apart so the more overlay still knows
     * the full size.
     */
    public VideoPickerAdapter(Context context, ArrayList<Video> models, long totalCount) {
        this.context = context;
        this.totalCount = totalCount;
        if(models.size() > 10){
            this.videos = new ArrayList<>(models.subList(0,10));
        } else{
            this.videos = models;
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) {    // 헤더
            return createHeaderViewHolder(parent, viewType);

        } else if (viewType == -2147483647) {    // 푸터
            return createFooterViewHolder(parent, viewType);

        } else {
            return createContentViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        // With header and footer always on, ten videos give 10 + 1 + 1 = 12 positions.
        int contentsCount = getContentCount();

        //footer 있다면 +1
        return hasFooter() ? contentsCount + 1 : contentsCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        if (position == 0 && hasHeader()) {
            itemViewType = Integer.MIN_VALUE;
        } else if (position == getItemCount() - 1 && hasFooter()) {
            itemViewType = -2147483647;
        } else {
            if (getContentItemType(position) == 2147483645) {

            } else {
                new IllegalStateException("");
            }

            // Each content position gets its own type, position + 2, so holders are not shared
            // between positions; createContentViewHolder ignores the value and inflates the same
            // layout for all of them.
            itemViewType = getContentItemType(position) + 2;
        }

        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_video_listview_layout, parent, false);
        return new VideoPickerHolder(view);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoPickerHolder videoPickerHolder = (VideoPickerHolder) holder;
        if (videoPickerHolder == null || videos == null || videos.isEmpty()) {
            return;
        }

        //전체 개수가 10 초과이면 마지막 항목에 more 표시.
        if(totalCount > 10 && position == videos.size()-1) {
            // Example: with totalCount 25 and ten videos shown, position 9 gets the overlay and a
            // half-opaque black filter; the other positions clear it with a fully transparent
            // filter, so reused holders lose the dimming.
            videoPickerHolder.moreLayer.setVisibility(View.VISIBLE);
            videoPickerHolder.thumbnail.setColorFilter(0x7F000000);
        } else {
            videoPickerHolder.thumbnail.setColorFilter(0x00000000);
            videoPickerHolder.moreLayer.setVisibility(View.GONE);
        }

        // No load call is made when the video is null or its thumbnail list is missing or empty.
        if(videos.get(position) != null && videos.get(position).thumbnails != null
                && videos.get(position).thumbnails.size() > 0) {
            PublicFunction.loadImage(videoPickerHolder.thumbnail, videos.get(position).thumbnails.get(0).attachUrl);
        }

        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setTag(-1, position);
    }

    @Override
    public int getContentCount() {
        if (videos == null) {
            return 0;
        } else {
            // Counts the header slot with the videos; a null list gives 0 here.
            return hasHeader() ? videos.size() + 1 : videos.size();
        }
    }

    @Override
    public int getContentItemType(int position) {
        if (videos == null) {
            return 0;
        } else {
            return position;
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
        // A bare frame with fixed width and full height serves as the leading spacer; its
        // VideoPickerHolder finds no thumbnail or overlay inside it, so those fields stay null.
        FrameLayout frameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) DisplayUtil.dpToPx(context, 20.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(params);
        return new VideoPickerHolder(frameLayout);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frameLayout = new FrameLayout(context);
        // The same spacer for the trailing end, 14 dp wide.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) DisplayUtil.dpToPx(context, 14.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(params);
        return new VideoPickerHolder(frameLayout);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Holds the thumbnail and the more overlay from pick_video_listview_layout.
     */
    public class VideoPickerHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public LinearLayout moreLayer;

        public VideoPickerHolder(View view) {
            super(view);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.pick_video_image);
            moreLayer = (LinearLayout) view.findViewById(R.id.pick_video_more);
        }
    }
}
