/*
 * Groups the view holders for video cards. PlayerHolder looks up the player area, cover, duration,
 * footer and play views shared by every card, and each subclass adds its own lookups on top, so
 * one constructor call caches all views of an inflated layout. The compact and full holders differ
 * mainly in the picker views of the full card and in the ids and view types of their profile
 * areas; the product holder adds a top space, a comment count and product area frames. A lookup
 * whose id is missing from the layout leaves that field null.
 */
package com.norremex.android.list.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewHolders {

    /**
     * The adapters resize playerArea and load cover on every bind, so both ids must exist in any
     * layout bound as a video card.
     */
    public static class PlayerHolder extends RecyclerView.ViewHolder {
        public RelativeLayout playerArea;
        public SimpleDraweeView cover;
        public TextView duration;
        public RelativeLayout footer;
        public LinearLayout posting;
        public ImageView playImage;

        public PlayerHolder(View itemView) {
            super(itemView);

            // Each cast assumes the view type declared in the layout; a different type throws
            // ClassCastException at construction.
            playerArea = (RelativeLayout) itemView.findViewById(R.id.player_area);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            duration = (TextView) itemView.findViewById(R.id.list_instant_video_duration);
            footer = (RelativeLayout) itemView.findViewById(R.id.list_instant_video_footer);
            posting = (LinearLayout) itemView.findViewById(R.id.posting);
            playImage = (ImageView) itemView.findViewById(R.id.list_instant_video_play_img);
        }
    }

    /**
     * Used for compact cards and, in InstantVideoAdapter, also for the header and footer views.
     */
    public static class CompactVideoHolder extends PlayerHolder {
        public LinearLayout profileArea;
        public SimpleDraweeView profileImage;
        public TextView profileName;
        public TextView time;
        public TextView title;
        public TextView pickCount;
        public TextView viewCount;

        public CompactVideoHolder(View itemView) {
            super(itemView);
            // profileArea is a LinearLayout here but a RelativeLayout in FullVideoHolder, with
            // different ids, so the two layouts are not interchangeable.
            profileArea = (LinearLayout) itemView.findViewById(R.id.list_instant_video_profile_area);
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.list_instant_video_profile_img);
            profileName = (TextView) itemView.findViewById(R.id.list_instant_video_profile_name);

            title = (TextView) itemView.findViewById(R.id.title);
            pickCount = (TextView) itemView.findViewById(R.id.pick_count);
            viewCount = (TextView) itemView.findViewById(R.id.view_count);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Adds the picker row, naming who picked the video, to the player views.
     */
    public static class FullVideoHolder extends PlayerHolder {
        public LinearLayout pickerArea;
        public SimpleDraweeView pickerImage;
        public TextView pickerName;

        public RelativeLayout profileArea;
        public SimpleDraweeView profileImage;
        public TextView profileName;

        public TextView time;
        public TextView title;
        public TextView pickCount;
        public TextView viewCount;

        public FullVideoHolder(View itemView) {
            super(itemView);
            // The picker and profile lookups use ids specific to the full card layout, while
            // title, counts and time share ids with the compact card.
            pickerArea = (LinearLayout) itemView.findViewById(R.id.list_instant_video2_list_picker_area);
            pickerImage = (SimpleDraweeView) itemView.findViewById(R.id.list_instant_video2_list_picker_img);
            pickerName = (TextView) itemView.findViewById(R.id.list_instant_video2_list_picker_name);

            profileArea = (RelativeLayout) itemView.findViewById(R.id.list_instant_video2_list_profile_area);
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.list_instant_video2_list_profile_img);
            profileName = (TextView) itemView.findViewById(R.id.list_instant_video2_list_profile_name);

            title = (TextView) itemView.findViewById(R.id.title);
            pickCount = (TextView) itemView.findViewById(R.id.pick_count);
            viewCount = (TextView) itemView.findViewById(R.id.view_count);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Adds a top space, a more button frame, a comment count and product area frames to the player
     * views.
     */
    public static class ProductVideoHolder extends PlayerHolder {
        public RelativeLayout topSpace;

        public RelativeLayout profileArea;
        public SimpleDraweeView profileImage;
        public TextView profileName;
        public TextView updateTime;

        public FrameLayout moreButtonFrame;

        public TextView title;
        public TextView pickCount;
        public TextView viewCount;
        public TextView commentCount;

        public LinearLayout productArea;
        public LinearLayout productListFrame;
        public RecyclerView productList;

        public ProductVideoHolder(View itemView) {
            super(itemView);
            topSpace = (RelativeLayout) itemView.findViewById(R.id.list_instant_video_top_space);

            // Uses the same profile ids as CompactVideoHolder but casts the area to
            // RelativeLayout, so it needs a layout in which that id is a RelativeLayout.
            profileArea = (RelativeLayout) itemView.findViewById(R.id.list_instant_video_profile_area);
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.list_instant_video_profile_img);
            profileName = (TextView) itemView.findViewById(R.id.list_instant_video_profile_name);
            updateTime = (TextView) itemView.findViewById(R.id.list_instant_video_update_time);

            moreButtonFrame = (FrameLayout) itemView.findViewById(R.id.list_instant_video_more_btn_frame);
            title = (TextView) itemView.findViewById(R.id.title);
            pickCount = (TextView) itemView.findViewById(R.id.pick_count);
            viewCount = (TextView) itemView.findViewById(R.id.view_count);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);

            productArea = (LinearLayout) itemView.findViewById(R.id.list_instant_video_product_area);
            productListFrame = (LinearLayout) itemView.findViewById(R.id.instant_video_product_list_frame);
        }
    }
}
