// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: where ads would be shown.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {
    void setPlayer(VideoAdPlayer player);

    VideoAdPlayer getPlayer();

    void setAdContainer(ViewGroup container);
}
