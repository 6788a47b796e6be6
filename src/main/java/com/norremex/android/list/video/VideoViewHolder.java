/*
 * Holds the child views of one basic_type5 video row for VideoListAdapter, which fills them on
 * each bind.
 */
package com.norremex.android.list.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norremex.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Type5 RecyclerView ViewHolder
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView thumbnail;
    public TextView watchedLabel;
    public TextView durationText;
    public TextView titleText;
    public TextView userText;
    public TextView pickCountText;
    public TextView viewCountText;
    public TextView dateText;
    public ImageView moreButton;

    /**
     * 생성자
     */
    public VideoViewHolder(View itemView) {
        // Looks up every child once under its type5_ id. A missing id leaves the field null, and a
        // view of another class makes the cast throw.
        super(itemView);

        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.type5_cover_img);
        watchedLabel = (TextView) itemView.findViewById(R.id.type5_cover_watched);
        durationText = (TextView) itemView.findViewById(R.id.type5_cover_time);
        titleText = (TextView) itemView.findViewById(R.id.type5_text_title);
        userText = (TextView) itemView.findViewById(R.id.type5_text_user);
        pickCountText = (TextView) itemView.findViewById(R.id.type5_text_pick);
        viewCountText = (TextView) itemView.findViewById(R.id.type5_text_watched);
        dateText = (TextView) itemView.findViewById(R.id.type5_text_time);
        moreButton = (ImageView) itemView.findViewById(R.id.type5_more_btn);
    }
}
