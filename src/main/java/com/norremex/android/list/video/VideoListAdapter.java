/*
 * Shows a list of videos as rows in a RecyclerView. The constructor takes the caller's list, sets
 * a pick flag from the type string and a my-list flag. Only the my-list flag changes binding, by
 * showing the more button. Each bind fills the thumbnail, duration, uploader, watched state and
 * counts from one Video. Clicks on the row or the more button reach the caller's listener through
 * one internal listener, with the position stored under tag key -1. There is one content type and
 * no header or footer.
 */
package com.norremex.android.list.video;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

/**
 * Video List Adapter
 */
public class VideoListAdapter extends HeaderRecyclerViewAdapter {

    private final String tag = getClass().getSimpleName();
    private Context context = null;
    private ArrayList<Video> videos = new ArrayList<>();
    private View.OnClickListener itemClickListener = null;
    private boolean pickList = false;
    private boolean myList = false;

    private final View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    /**
     * 생성자
     */
    public VideoListAdapter(Context context, ArrayList<Video> videos, String type, boolean isMyList) {
        this.context = context;
        this.videos = videos;
        // The type matches "PICK" ignoring case. Any other value, including null, leaves pickList
        // false.
        if ("PICK".equalsIgnoreCase(type)) {
            pickList = true;
        } else {
            pickList = false;
        }

        myList = isMyList;
        CommonUtils.logDebug(tag, "isMyList : " + myList + "\nisPickList : " + pickList);
    }

    /**
     * 영상 리스트 교체
     */
    public void setVideos(ArrayList<Video> videos) {
        // Clears the previous list object in place when a different list is passed, which also
        // empties it for any other holder of that reference. The same list passed again is kept.
        if (this.videos != videos) {
            this.videos.clear();
        }
        this.videos = videos;

        notifyDataSetChanged();
    }

    /**
     * 영상 리스트 추가
     */
    public void addVideos(ArrayList<Video> videos) {
        // A null batch is ignored. An empty non-null batch still triggers a refresh.
        if (videos != null) {
            for (Video v : videos) {
                this.videos.add(v);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Set Video Item Click Listener
     */
    public void setOnItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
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
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.basic_type5_listview_layout, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        if (videoHolder != null && videos != null && !videos.isEmpty()) {
            // Set on every bind because holders are recycled. Skipping one branch would leave the
            // state of the last row this holder showed.
            if (!myList) {
                videoHolder.moreButton.setVisibility(View.GONE);
            } else {
                videoHolder.moreButton.setVisibility(View.VISIBLE);
            }

            Video video = this.videos.get(position);

            if (video.thumbnails != null && !video.thumbnails.isEmpty()) {
                PublicFunction.loadImage(videoHolder.thumbnail, video.thumbnails.get(0).attachUrl);
            } else {
                // The Uri cast selects the setImageURI(Uri) overload and clears any image from the
                // previous row.
                videoHolder.thumbnail.setImageURI((Uri) null);
            }

            if (video.videoMeta != null && !video.videoMeta.isEmpty()) {
                // Keeps characters 3 to 7. A value like "00:04:35" shows as "04:35". A shorter
                // string is shown as it is, a null one as empty.
                String duration = video.videoMeta.get(0).durationPlaytime;
                videoHolder.durationText.setText(duration != null && duration.length() >= 8 ? duration.substring(3, 8) : duration);
            } else {
                videoHolder.durationText.setText("");
            }

            videoHolder.userText.setVisibility(View.VISIBLE);
            // The stored user name is passed through CryptoUtils.decrypt before it is shown, so
            // video.user must be non-null.
            videoHolder.userText.setText(CryptoUtils.decrypt(video.user.name));

            // Exact, case-sensitive match. A watched video shows the label and a half-transparent
            // thumbnail, and any other value resets both.
            if ("Y".equals(video.watchYn)) {
                videoHolder.watchedLabel.setVisibility(View.VISIBLE);
                videoHolder.thumbnail.setAlpha(0.5f);
            } else {
                videoHolder.watchedLabel.setVisibility(View.GONE);
                videoHolder.thumbnail.setAlpha(1.0f);
            }

            videoHolder.titleText.setText(video.title);
            videoHolder.pickCountText.setText(video.pickCountDisplay + " PICKs");
            videoHolder.viewCountText.setText(video.viewCountDisplay + " " + context.getString(R.string.search_item_views));
            videoHolder.dateText.setText(video.createdDateDisplay);

            videoHolder.moreButton.setOnClickListener(internalClickListener);
            // The more button and the whole row share one listener and one position tag. The
            // handler tells them apart by the clicked View.
            videoHolder.moreButton.setTag(-1, position);

            videoHolder.itemView.setOnClickListener(internalClickListener);
            videoHolder.itemView.setTag(-1, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getContentCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public int getContentItemType(int position) {
        return 0;
    }
}
