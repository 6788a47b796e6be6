/*
 * Shows the videos of a folder as grid rows and marks one row as selected. The adapter keeps the
 * caller's list reference: setVideos swaps it, and addVideos appends to it. Binding reads the
 * selected position to pick the stroke drawable and title color. A click on any row reaches the
 * caller's listener through one internal listener, with the position under tag key -1. There is a
 * single content type and no header or footer.
 */
package com.norremex.android.list.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.Video;

import java.util.ArrayList;

/**
 * 마이폴더 영상 리스트 Adapter
 */
public class MyFolderAdapter extends HeaderRecyclerViewAdapter {

    private final String tag = "MyfolderRecylerViewAdapter";
    private Context context = null;
    /**
     * -1 matches no row, because positions start at 0, so every row is drawn deselected until a
     * position is set.
     */
    private int selectedPosition = -1;
    private ArrayList<Video> videos = new ArrayList<>();
    private View.OnClickListener itemClickListener = null;

    private final View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    public MyFolderAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        // Clearing empties the old list object in place, including for anyone else holding that
        // reference. Passing the same list again skips the clear, which would otherwise wipe the
        // new contents.
        if (this.videos != videos) {
            this.videos.clear();
        }
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void addVideos(ArrayList<Video> videos) {
        // Appends to the current list object. An empty batch causes no refresh.
        if (!videos.isEmpty()) {
            for (int i=0; i<videos.size(); i++) {
                this.videos.add(videos.get(i));
            }

            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int position) {
        // Does not notify the adapter. The highlight only moves when rows are bound again, for
        // example after notifyDataSetChanged.
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Set Video Item Click Listener
     */
    public void setOnItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.basic_type3_listview_layout_dark, parent, false);
        return new DetailViewHolders.VideoGridViewHolder(v);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolders.VideoGridViewHolder videoHolder = (DetailViewHolders.VideoGridViewHolder) holder;
        if (videoHolder != null && videos != null && !videos.isEmpty()) {
            Video video = videos.get(position);

            // 썸네일 이미지
            if (video.thumbnails != null && video.thumbnails.size() > 0) {
                PublicFunction.loadImage(videoHolder.thumbnail, video.thumbnails.get(0).attachUrl);
            } else {
                videoHolder.thumbnail.setImageURI(Uri.parse(""));
            }

            // Every row's thumbnail is drawn at 70 percent opacity, whether selected or not.
            videoHolder.thumbnail.setAlpha(0.7f);

            if (position == selectedPosition) {
                videoHolder.selectedImage.setImageResource(R.drawable.video_detail_myfolder_list_sel_innerstroke);
                videoHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color_color01));
            } else {
                videoHolder.selectedImage.setImageResource(R.drawable.video_detail_myfolder_list_desel_innerstroke);
                videoHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color_color06));
            }

            // 영상 보기 여부
            if (video.watchYn.equalsIgnoreCase("Y")) {
                videoHolder.watchedLabel.setVisibility(View.VISIBLE);
            } else {
                videoHolder.watchedLabel.setVisibility(View.GONE);
            }

            // 영상 재생시간
            String duration = video.videoMeta.get(0).durationPlaytime;
            videoHolder.durationText.setText(duration != null && duration.length() >= 8 ? duration.substring(3, 8) : duration);

            // 영상 제목
            videoHolder.titleText.setText(video.title);

            // 영상 사용자 이름
            videoHolder.userText.setText(CryptoUtils.decrypt(video.user.name));

            // 영상 픽 Display Count
            videoHolder.pickCountText.setText(video.pickCountDisplay + " PICKs");

            // 영상 조회수 Display Count
            videoHolder.watchedCountText.setText(video.viewCountDisplay + " Views");

            // 영상 게시일 Display
            videoHolder.dateText.setText(video.createdDateDisplay);

            // 리스트 클릭 설정
            videoHolder.itemView.setOnClickListener(internalClickListener);
            // The click handler can read the tapped row's position back with getTag(-1).
            videoHolder.itemView.setTag(-1, position);
        }
    }

    @Override
    public int getContentCount() {
        return (videos != null) ? videos.size() : 0;
    }

    @Override
    public int getContentItemType(int position) {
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
