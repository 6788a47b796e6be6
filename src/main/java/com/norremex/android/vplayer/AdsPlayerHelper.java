package com.norremex.android.vplayer;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Plays the content video in a VideoPlayer and gives the IMA SDK the ad player and the ad
 * container laid over it. The content position is kept across pauses of the screen.
 */
public class AdsPlayerHelper {

    /** Told when the content video has played to its end. */
    public interface ContentListener {
        void onContentComplete();
    }

    private final VideoPlayer player;
    private final ViewGroup adContainer;
    private ContentListener contentListener;
    private VideoAdPlayer videoAdPlayer;
    private ContentProgressProvider contentProgressProvider;
    private String contentUrl;
    private boolean contentLoaded = false;
    private boolean adDisplayed = false;
    private int savedPosition = 0;

    public AdsPlayerHelper(VideoPlayer player, ViewGroup adContainer) {
        this.player = player;
        this.adContainer = adContainer;
    }

    public void init() {
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void stopAd() {
                adDisplayed = false;
            }
        };
        contentProgressProvider = new ContentProgressProvider() {
        };
        player.setListener(new VideoPlayerControl.PlayerEventListener() {
            public void onStart() {}
            public void onPause() {}
            public void onResume() {}
            public void onError() {}

            public void onCompletion() {
                // The player is reset on completion, so a replay loads the content again.
                contentLoaded = false;
                if (!adDisplayed && contentListener != null) contentListener.onContentComplete();
            }
        });
    }

    public void setContentListener(ContentListener listener) {
        contentListener = listener;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    /** The content stops while an ad plays. */
    public void pauseContent() {
        adDisplayed = true;
        player.pause();
    }

    /** Starts the content, loading it first if needed. */
    public void resumeContent() {
        adDisplayed = false;
        if (!contentLoaded && contentUrl != null) {
            player.setVideoPath(contentUrl);
            contentLoaded = true;
        }
        player.play();
    }

    public void onPause() {
        savedPosition = player.getCurrentPosition();
    }

    public void onResume() {
        if (savedPosition > 0) player.seekTo(savedPosition);
    }

    public boolean isAdDisplayed() {
        return adDisplayed;
    }

    public void setContentVideo(String url) {
        contentUrl = url;
        contentLoaded = false;
        savedPosition = 0;
    }
}
