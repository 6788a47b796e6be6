/*
 * Binds video cards from a list shared with its creator, and resizes each card's video area at
 * bind time so two cards fit across the screen at a fixed aspect ratio. onCreateViewHolder and
 * onBindViewHolder delegate to public create and bind methods. insertItem and removeItem keep
 * RecyclerView's notifications in step with changes to the shared list.
 */
package com.norremex.android.list.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DisplayUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public  class SearchVideoAdapter extends RecyclerView.Adapter<SearchVideoAdapter.VideoViewHolder> {
    private ArrayList<Video> videos;
    private Context context;
    private int pendingPosition = 0;

    /**
     * Holds the callback set by setOnItemClickListener. The bind method attaches it to each row
     * directly, so a row bound before a later call keeps its old listener until it is bound again.
     */
    private View.OnClickListener clickListener;

    public SearchVideoAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        bindVideoViewHolder(holder, position);
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder holder = null;

        // 컨텐츠를 만들어서 리턴한다.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recycler_view_item, parent, false);
        holder = new VideoViewHolder(v);

        return holder;
    }

    private View.OnClickListener innerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // 콜백을 날린다.
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    };

    public void bindVideoViewHolder(VideoViewHolder holder, int position) {
        VideoViewHolder thisHolder = holder;
        if (thisHolder != null) {
            // 레이아웃 비율 다시 set 주기
            int screenWidth = DisplayUtil.getScreenWidth(context) - CommonUtils.dpToPx(context, (11 * 4));
            int width = screenWidth / 2;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width / 1.78));
            thisHolder.videoArea.setLayoutParams(layoutParams);

            Video video = videos.get(position);
            // A null entry skips the content, so the holder keeps whatever text, image, tag and
            // listener it last showed; only the video area size is reset. A null name likewise
            // leaves the user view as it was.
            if (video != null) {
                PublicFunction.loadImage(thisHolder.coverView, video.attachUrl);
                thisHolder.titleView.setText(video.title);

                if (video.name != null) {
                    thisHolder.userView.setText(CryptoUtils.decrypt(video.name));
                }

                // When the duration is longer than seven characters, characters 3 to 7 are shown,
                // so "00:03:25" becomes "03:25". Otherwise the field is cleared.
                if (video.durationPlaytime != null && video.durationPlaytime.length() > 7) {
                    thisHolder.timeView.setText(video.durationPlaytime.substring(3, 8));
                } else {
                    thisHolder.timeView.setText("");
                }

                // Tag key -2 holds the video id for the click callback.
                thisHolder.itemView.setTag(-2, video.videoId);
                thisHolder.itemView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Only notifies RecyclerView; the caller must already have added the video at that index to
     * the shared list.
     */
    public void insertItem(int position) {
        notifyItemInserted(position);
    }

    /**
     * Removes the entry from the list before notifying, so the count RecyclerView reads afterwards
     * already matches. An index outside the list throws IndexOutOfBoundsException from
     * ArrayList.remove.
     */
    public void removeItem(int position) {
        videos.remove(position);
        notifyItemRemoved(position);
    }
    
    @Override
    public int getItemCount() {
        // 아이템 개수가 곧 카드 개수
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public TextView titleView;
        public TextView userView;
        public TextView timeView;
        public SimpleDraweeView coverView;
        public FrameLayout videoArea;

        public VideoViewHolder(final View itemView) {
            super(itemView);
            final Resources res = context.getApplicationContext().getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();

            layout = (RelativeLayout) itemView.findViewById(R.id.search_main_item_layout);
            titleView = (TextView) itemView.findViewById(R.id.search_main_text_title);
            userView = (TextView) itemView.findViewById(R.id.search_main_text_user);
            timeView = (TextView) itemView.findViewById(R.id.search_main_cover_time);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.seach_main_cover_img_over);
            videoArea = (FrameLayout) itemView.findViewById(R.id.search_main_video_area);

        }
    }
}
