// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: loads ads (the stand-in's
// loader answers every request with "no ad").
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdsLoadedListener(AdsLoadedListener listener);

    void removeAdsLoadedListener(AdsLoadedListener listener);

    void requestAds(AdsRequest request);

    void contentComplete();

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
