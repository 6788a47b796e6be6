// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: the event that hands out loaded ads.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
