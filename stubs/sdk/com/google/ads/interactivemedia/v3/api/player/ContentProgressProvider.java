// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: what reports the content's progress.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
}
