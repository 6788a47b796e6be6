/*
 * Contract for a video player that loads a path, starts, pauses, stops and seeks, reports its
 * duration and position, and notifies a listener of playback events.
 */
package com.norremex.android.vplayer;

public interface VideoPlayerControl {
    void setVideoPath(String videoUrl);
    void play();
    int getDuration();
    int getCurrentPosition();
    void pause();
    void stopPlayback();
    void seekTo(int time);

    void setListener(PlayerEventListener listener);

    interface PlayerEventListener {
        void onStart();
        void onPause();
        void onResume();
        void onCompletion();
        void onError();
    }
}
