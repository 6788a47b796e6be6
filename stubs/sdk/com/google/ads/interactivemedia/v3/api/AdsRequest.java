// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: a request for the ads of a tag URL.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public interface AdsRequest {
    void setAdTagUrl(String adTagUrl);

    void setAdDisplayContainer(AdDisplayContainer container);

    void setContentProgressProvider(ContentProgressProvider provider);
}
