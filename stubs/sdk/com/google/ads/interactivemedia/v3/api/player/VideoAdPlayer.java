// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: the player ads would play in.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void stopAd();
}
