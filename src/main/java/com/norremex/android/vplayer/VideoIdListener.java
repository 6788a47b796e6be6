/*
 * Callback for handing over a new video id; the comment fragment reloads when it receives one.
 */
package com.norremex.android.vplayer;

public interface VideoIdListener {
    public void setVideoId(long videoId);
}
