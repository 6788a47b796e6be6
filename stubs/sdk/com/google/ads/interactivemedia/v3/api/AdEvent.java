// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: ad playback events (never sent,
// since no ad plays).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    enum AdEventType { ALL_ADS_COMPLETED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, LOADED, SKIPPED, STARTED }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
