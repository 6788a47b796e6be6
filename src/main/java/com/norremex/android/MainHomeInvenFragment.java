/*
 * Builds one banner page from the BannerVideoInfo stored under the "data" argument: its image, two
 * title lines, a background colour and a tap that opens the video. Without that argument the
 * inflated layout is returned unfilled and without a click listener.
 */
package com.norremex.android;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norremex.android.parser.BannerVideoInfo;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One page of the home top banner slider. Shows the BannerVideoInfo passed as argument "data";
 * a tap opens that video.
 */
public class MainHomeInvenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_inven_item_layout, container, false);
        // Null arguments and a missing "data" entry both leave info null, which skips all the
        // binding below.
        final BannerVideoInfo info = getArguments() != null ? (BannerVideoInfo) getArguments().getParcelable("data") : null;
        if (info != null) {
            PublicFunction.loadImage((SimpleDraweeView) view.findViewById(R.id.home_inven_item_img), info.thumbnailImgUrl);
            ((TextView) view.findViewById(R.id.home_inven_item_title_top)).setText(info.titleTop);
            ((TextView) view.findViewById(R.id.home_inven_item_title_bottom)).setText(info.titleBottom);
            try {
                // Color.parseColor throws on a colour string it can't parse; the catch keeps the
                // layout's own background instead of failing the whole page.
                view.setBackgroundColor(Color.parseColor(info.bgColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublicFunction.openVideoRelation(getActivity(), info.videoId, -1, VideoDetailActivity.PlaybackSection.Main);
                }
            });
        }
        return view;
    }
}
