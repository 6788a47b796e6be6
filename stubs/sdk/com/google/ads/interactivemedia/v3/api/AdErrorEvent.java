// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: the event that says no ad came.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
