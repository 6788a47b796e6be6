// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves. No ad is ever served: the
// loader answers each request with an AdErrorEvent ("no ad"), so the app goes on to play its content.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class ImaSdkFactory {
    /** The IMA code number of "no ads returned by the ad server" (VAST empty response). */
    private static final int NO_ADS = 1009;

    public static ImaSdkFactory getInstance() {
        return new ImaSdkFactory();
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader() {
            private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

            public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                errorListeners.add(listener);
            }

            public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                errorListeners.remove(listener);
            }

            // Loaded listeners are dropped, as no AdsManager is ever handed out.
            public void addAdsLoadedListener(AdsLoadedListener listener) {
            }

            public void removeAdsLoadedListener(AdsLoadedListener listener) {
            }

            // Unlike IMA, which loads in the background and reports later, this reports error 1009
            // at once, inside requestAds, to each error listener; the tag URL is never read.
            public void requestAds(AdsRequest request) {
                final AdError error = new AdError(NO_ADS, "No ads");
                AdErrorEvent event = new AdErrorEvent() {
                    public AdError getError() {
                        return error;
                    }
                };
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                    listener.onAdError(event);
                }
            }

            public void contentComplete() {
            }
        };
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer() {
            private VideoAdPlayer player;

            public void setPlayer(VideoAdPlayer player) {
                this.player = player;
            }

            public VideoAdPlayer getPlayer() {
                return player;
            }

            public void setAdContainer(ViewGroup container) {
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            public void setAdTagUrl(String adTagUrl) {
            }

            public void setAdDisplayContainer(AdDisplayContainer container) {
            }

            public void setContentProgressProvider(ContentProgressProvider provider) {
            }
        };
    }
}
