// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: plays loaded ads (never
// handed out, since no ad loads).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();
}
