/*
 * Plays an ordered list of video clips as one continuous preview timeline, using three MediaPlayer
 * slots: slot 0 holds the clip before the current one, slot 1 plays the current clip inside the
 * PlayerOverlay, and slot 2 holds the clip after it. Stepping to a neighbouring clip rotates the
 * slots and prepares one new neighbour, while a jump farther away tears down and rebuilds all
 * three. Timeline positions become a clip index and an offset by subtracting each clip's
 * getDuration in order, and seeks inside a clip add that clip's trim start. The clip list and the
 * current index are static, so every instance shares them. A separate looping player plays the
 * first audio track, and one 0–100 volume value is split between it and the video players.
 */
package com.norremex.android.editing;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.norremex.android.editing.clip.ClipInfo;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.view.PlayerOverlay;
import com.norremex.android.editing.view.ScrollerView;
import com.norremex.android.provider.EditProjectProvider;

import java.io.IOException;
import java.util.ArrayList;

public class VideoEditor {

    /**
     * ZOOM_UNIT converts milliseconds into ScrollerView width units in getScrollOffset, and
     * LONG_TIMELINE_MS (300000 ms, five minutes) is the timeline length beyond which a scroll
     * offset is produced.
     */
    public static final float ZOOM_UNIT = 4000.0f;
    public static final float SCROLL_UNIT = 2000.0f;
    public static final float LONG_TIMELINE_MS = 300000f;

    /**
     * These values also match the slot numbers: seekWithinClip passes the literals 0 and 2 to
     * switchPlayer. switchPlayer has no branch for DIRECTION_CURRENT and does nothing for it.
     */
    public static final int DIRECTION_PREVIOUS = 0;
    public static final int DIRECTION_CURRENT = 1;
    public static final int DIRECTION_NEXT = 2;
    private static final String TAG = VideoEditor.class.getName();

    /**
     * Static and shared by all instances. It stays null until the first add, insert or prepend,
     * and releaseClips sets it back to null; the constructor only empties it.
     */
    public static ArrayList<VideoClip> clips = null;
    /**
     * Slot 1 is the only player that is attached to the view and carries the full listener set.
     * Any slot may be null, for example slot 0 at the first clip and slot 2 at the last.
     */
    private ObservableMediaPlayer[] players = new ObservableMediaPlayer[3];
    private ObservableMediaPlayer audioPlayer = null;
    /**
     * Set by the info listener between buffering start and end and cleared when a seek completes.
     * seekWithinClip ignores requests while it is set.
     */
    private boolean buffering = false;
    private ArrayList<ClipInfo> audioTracks = null;
    private PlayerOverlay playerView;
    private long totalDuration;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Range 0–100 with 50 as the balance point; getPlayerVolume and getAudioVolume turn it into
     * the two player gains.
     */
    private int volume = 50;
    /**
     * Index into clips of the clip held in slot 1. It is static, so it survives new instances
     * until the constructor resets it.
     */
    private static int currentIndex = 0;
    /**
     * Set whenever slot 1 receives a fresh or not-yet-started player. The first rendered frame
     * clears it after seeking to the trim start, and seekWithinClip refuses to seek while it is
     * set.
     */
    private boolean awaitingFirstFrame = true;
    private boolean playing = false;
    /**
     * When set, the first-frame handler seeks pendingSeekOffset milliseconds past the clip's trim
     * start instead of stopping at the trim start.
     */
    private boolean pendingSeek = false;
    /**
     * Set by onClipCompleted before advancing, so the next clip's first frame does not pause
     * playback. The first-frame handler clears it.
     */
    private boolean transitioning = false;
    private int pendingSeekOffset = 0;

    /**
     * Records whether the last prependClip replaced the head clip rather than adding one in front;
     * rebuildPlayers chooses its path from it.
     */
    private boolean headTrimmed = false;

    private Activity activity;

    /**
     * Attached only to the player in slot 1. switchPlayer removes it when a player leaves that
     * slot, so only the current clip's end can advance the timeline.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            onClipCompleted();
        }
    };


    /**
     * Reads the size back from the player instead of using the callback arguments; both describe
     * the same frame.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
        }
    };

    /**
     * Returning true tells MediaPlayer the error was handled, so it does not go on to call the
     * completion listener, which would otherwise advance to the next clip.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return true;
        }
    };

    /**
     * Percentage updates are not used; buffering state comes from the info listener's start and
     * end events.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    /**
     * Set only on players created directly for slot 1, so they start as soon as they are prepared.
     * The first rendered frame then reaches the info listener. Neighbour players stay prepared but
     * idle until switchPlayer starts them.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };


    /**
     * Turns the first rendered frame of a new current player into a positioned, usually paused,
     * still frame, and tracks buffering state.
     */
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mp != null) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    try {
                        // Runs once per new current player, because awaitingFirstFrame is cleared
                        // below.
                        if (awaitingFirstFrame) {
                            // After a load or a seek the preview should show a still frame, so the
                            // player is paused. During an automatic advance from onClipCompleted
                            // it keeps playing.
                            if (!transitioning) {
                                mp.pause();
                            }
                            // setCurrentIndex can store a negative value, so the index is clamped
                            // to the first clip before it is used for a list lookup.
                            if (currentIndex < 0) {
                                currentIndex = 0;
                            }
                            // Rendering begins at media time 0, but the clip's visible part begins
                            // at its trim start, so the player is moved there first.
                            players[1].seekTo((int) clips.get(currentIndex).getTrimStart());
                            transitioning = false;
                            awaitingFirstFrame = false;
                            // A pending seek replaces the previous target with one further in: for
                            // example a trim start of 2000 and an offset of 1500 seek to 3500.
                            if (pendingSeek) {

                                if (currentIndex < 0) {
                                    currentIndex = 0;
                                }
                                players[1].seekTo((int) clips.get(currentIndex).getTrimStart() + pendingSeekOffset);
                                pendingSeek = false;
                            }

                            // Hides the loading indicator that seekAcrossClips and seekFromStart
                            // show before rebuilding the players.
                            if (activity instanceof EditingActivity) {
                                ((EditingActivity) activity).hideLoading();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                }
            }
            return true;
        }
    };

    /**
     * A finished seek also ends any buffering state, which lets seekWithinClip accept requests
     * again.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            buffering = false;
        }
    };


    /**
     * Because the clip list and index are static, a new editor empties whatever list an earlier
     * instance left behind and starts again at clip 0.
     */
    public VideoEditor(Activity activity) {
        this.activity = activity;

        if (clips != null) {
            clips.clear();
        }
        currentIndex = 0;

        initVolumeControl();
    }

    /**
     * Makes the hardware volume keys control the music stream, which the MediaPlayers use by
     * default, while this activity is in front.
     */
    private void initVolumeControl() {
        try {
            if (activity != null) {
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static list itself, which is null before any clip is added or after
     * releaseClips.
     */
    public ArrayList<VideoClip> getClips() {
        return clips;
    }


    public ArrayList<ClipInfo> getAudioTracks() {
        return audioTracks;
    }

    /**
     * The list position is stored through setOrientation, and the clip starts untrimmed with
     * setTrimEnd given the full duration.
     */
    public void addClip(VideoClip clip) {
        if (clips == null) {
            clips = new ArrayList<VideoClip>();
        }
        clip.setOrientation(clips.size());

        clip.setTrimStart(0);
        clip.setTrimEnd(clip.getDuration());

        clips.add(clip);
    }

    /**
     * Inserts at index, which must be between 0 and the list size or ArrayList.add throws. It then
     * renumbers every clip's orientation to its new position and stores each one through
     * EditProjectProvider under EditingActivity.currentProject, which therefore must be set. The
     * inserted clip's trim values are kept as given.
     */
    public void insertClip(VideoClip clip, int index) {
        if (clips == null) {
            clips = new ArrayList<VideoClip>();
        }
        clips.add(index, clip);
        for (int i = 0; i < clips.size(); i++) {
            clips.get(i).setOrientation(i);
            EditProjectProvider.updateVideoLayer(EditingActivity.currentProject.id, clips.get(i));
        }

        // Keeps currentIndex on the same clip: with current index 2, inserting at 1 or at 2 pushes
        // that clip to 3, while inserting at 3 leaves it at 2.
        if (currentIndex >= index) {
            currentIndex++;
        }
    }

    // For prepending content
    public int prependClip(VideoClip clip) {
        int rmIndex = -1;
        if (clips == null) {
            clips = new ArrayList<VideoClip>();
        }

        if (clips.size() > 0) { // if we already have clips
            // When the first clip reports progress 1 it is replaced: the new clip inherits its
            // selected index, and currentIndex stays because the head is still one clip long.
            if (clips.get(0).getProgress() == 1) { // head trimmed
                clip.setSelectedIndex(clips.get(0).getSelectedIndex());
                clips.remove(0);
                headTrimmed = true;
            } else {
                // Otherwise the new clip adds one more clip in front of the current one, so
                // currentIndex moves up one to keep pointing at the same clip.
                headTrimmed = false;
                ++currentIndex;
            }

            // A last clip reporting progress 2 is removed and its selected index is handed back to
            // the caller; currentIndex is not adjusted for this removal.
            if (clips.size() > 0 && clips.get(clips.size() - 1).getProgress() == 2) {
                rmIndex = clips.get(clips.size() - 1).getSelectedIndex();
                clips.remove(clips.size() - 1);
            }
        }


        // Remaining clips are numbered from 1 because the new clip takes 0: three remaining clips
        // get 1, 2 and 3. The last of them takes the new clip's thumb index, and each is written
        // back through EditProjectProvider.
        for (int i = 0; i < clips.size(); i++) {
            clips.get(i).setOrientation(i + 1);
            if (i == clips.size() - 1) {
                clips.get(i).setThumbIndex(clip.getThumbIndex());
            }
            EditProjectProvider.updateVideoLayer(EditingActivity.currentProject.id, clips.get(i));
        }


        // The new clip starts untrimmed, is inserted at position 0, and is not written through
        // EditProjectProvider here.
        clip.setOrientation(0);
        clip.setTrimStart(0);
        clip.setTrimEnd(clip.getDuration());

        clips.add(0, clip);


        return rmIndex;
    }

    /**
     * Tracks only accumulate here; prepareAudio plays only the first one.
     */
    public void addAudioTrack(ClipInfo clip) {
        if (audioTracks == null) {
            audioTracks = new ArrayList<ClipInfo>();
        }
        audioTracks.add(clip);
    }

    /**
     * Out-of-range indexes are ignored. The clip is flagged and written through
     * EditProjectProvider before it leaves the list. Orientations of the remaining clips are not
     * renumbered here.
     */
    public void removeClip(int index) {
        if (clips == null) {
            return;
        }
        if (clips.size() > index) {
            if (index >= 0) {
                VideoClip clip = clips.get(index);
                clip.setFlag(true);
                EditProjectProvider.updateVideoLayer(EditingActivity.currentProject.id, clip);
                clips.remove(index);
                // With current index 2, removing clip 1 gives 1, and removing clip 2 itself moves
                // to the clip before it. Removing clip 0 while on clip 0 would give -1, so it is
                // clamped back to 0.
                if (currentIndex >= index) {
                    currentIndex--;
                }
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
            }
        }
    }

    /**
     * The audio player is released even when the index is invalid or names a track other than the
     * first; prepareAudio has to run again before the remaining first track is heard.
     */
    public void removeAudioTrack(int index) {
        if (audioTracks != null && audioTracks.size() > index && index >= 0) {
            audioTracks.remove(index);
        }

        if (audioPlayer != null) {
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    public void setPlayerView(PlayerOverlay view) {
        playerView = view;
    }

    public PlayerOverlay getPlayerView() {
        return playerView;
    }

    /**
     * Starts only the current clip and the background audio; the neighbour players stay prepared
     * and idle.
     */
    public void play() {
        playing = true;
        if (players[1] != null)
            players[1].start();

        if (this.audioPlayer != null) {
            this.audioPlayer.start();
        }
    }

    /**
     * Prepares the first audio track synchronously on the calling thread. Looping keeps it under a
     * longer video, and seekAudio wraps positions into its length. Failures are printed and leave
     * the audio player as it is.
     */
    public void prepareAudio() {
        if(this.audioTracks != null && this.audioTracks.size() > 0) {
            try {
                if (audioPlayer == null) {
                    audioPlayer = new com.norremex.android.editing.ObservableMediaPlayer();
                    audioPlayer.setPreviewMode(1);
                    audioPlayer.setDataSource(this.audioTracks.get(0).getPath());
                    float volume = getAudioVolume(this.volume);
                    audioPlayer.setVolume(volume, volume);
                    audioPlayer.setLooping(true);
                    audioPlayer.prepare();
                } else {
                    // reset returns the existing player to its idle state, which setDataSource
                    // requires before a new source is set.
                    audioPlayer.reset();
                    audioPlayer.setPreviewMode(1);
                    audioPlayer.setDataSource(this.audioTracks.get(0).getPath());

                    float volume = getAudioVolume(this.volume);
                    audioPlayer.setVolume(volume, volume);
                    audioPlayer.setLooping(true);
                    audioPlayer.prepare();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds playback at currentIndex and returns 1, or -1 when there are no clips or the source
     * is rejected. releasePlayers also releases the audio player, so prepareAudio has to be called
     * after this, not before. playerView must already be set.
     */
    public int preparePlayback() {


        try {
            if(clips != null && clips.size() > 0) {
                releasePlayers();

                if (players != null) {
                    //Prepare standby (next) player
                    if (clips.size() > currentIndex + 1) {
                        players[2] = new com.norremex.android.editing.ObservableMediaPlayer();
                        players[2].setDataSource(clips.get(currentIndex + 1).getPath());
                        players[2].setPreviewMode(0);
                        players[2].setLooping(false);

                        players[2].setVolume(getPlayerVolume(volume), getPlayerVolume(volume));
                        players[2].prepareAsync();
                    }
                    //Prepare main player
                    players[1] = new com.norremex.android.editing.ObservableMediaPlayer();
                    players[1].setPreviewMode(0);
                    players[1].setOnVideoSizeChangedListener(videoSizeListener);
                    players[1].setOnCompletionListener(completionListener);
                    players[1].setOnErrorListener(errorListener);
                    players[1].setOnBufferingUpdateListener(bufferingListener);
                    players[1].setOnInfoListener(infoListener);
                    players[1].setOnSeekCompleteListener(seekCompleteListener);
                    players[1].setOnPreparedListener(preparedListener);
                    players[1].setLooping(false);

                    playerView.attachPlayer(players[1]);
                    players[1].setDataSource(clips.get(currentIndex).getPath());
                    players[1].setVolume(getPlayerVolume(volume), getPlayerVolume(volume));
                    // switchPlayer and onClipCompleted read this flag to tell whether a player was
                    // already started through its prepared listener; neighbour players leave it
                    // unset.
                    players[1].setLoopEnabled(true);
                    players[1].prepareAsync();

                }
                // The total counts each clip's untrimmed duration.
                updateTotalDuration();

                return 1;
            }
        } catch (IOException e) {
            return -1;
        }
        catch (IllegalArgumentException e)
        {
            return  -1;
        }
        return -1;
    }


    /**
     * Fills slot 2 only when it is empty and a following clip exists. It returns 1 even when
     * nothing was prepared at the last clip, and -1 when there are no clips or the source fails.
     */
    public int prepareNextClip()
    {
        try {
            if(clips != null && clips.size() > 0) {


                if (players != null && players[2] == null) {
                    //Prepare standby (next) player
                    if (clips.size() > currentIndex + 1) {
                        players[2] = new com.norremex.android.editing.ObservableMediaPlayer();
                        players[2].setDataSource(clips.get(currentIndex + 1).getPath());
                        players[2].setPreviewMode(0);
                        players[2].setLooping(false);

                        players[2].setVolume(getPlayerVolume(volume), getPlayerVolume(volume));
                        players[2].prepareAsync();
                    }
                }
                return 1;
            }
        } catch (IOException e) {
            return -1;
        }
        catch (IllegalArgumentException e)
        {
            return  -1;
        }
        return -1;
    }

    /**
     * Refreshes the players around currentIndex after the head or tail of the list changed. When
     * the head was replaced and playback is on clip 0, the current player itself is rebuilt.
     * Otherwise only slot 0 is rebuilt at index 1, and slot 2 when the current clip is second to
     * last. Errors are printed and leave the slots as far as they got.
     */
    public void rebuildPlayers() {


        try {
            if (headTrimmed) {
                if (currentIndex == 0) {
                    //Prepare for trimmed beginning clip 0 -> 1 -> 2
                    if (players != null) {
                        // Set before the new player exists so its first frame seeks exactly to
                        // clip 0's trim start, since the offset is 0.
                        awaitingFirstFrame = true;
                        pendingSeek = true;
                        pendingSeekOffset = 0;
                        releaseSlot(1);
                        players[1] = new com.norremex.android.editing.ObservableMediaPlayer();
                        players[1].setDataSource(clips.get(0).getPath());
                        players[1].setPreviewMode(0);
                        players[1].setOnVideoSizeChangedListener(videoSizeListener);
                        players[1].setOnCompletionListener(completionListener);
                        players[1].setOnErrorListener(errorListener);
                        players[1].setOnBufferingUpdateListener(bufferingListener);
                        players[1].setOnInfoListener(infoListener);
                        players[1].setOnSeekCompleteListener(seekCompleteListener);
                        players[1].setOnPreparedListener(preparedListener);
                        players[1].setLooping(false);

                        // replacePlayer is used here instead of attachPlayer because the view
                        // already shows a player.
                        playerView.replacePlayer(players[1]);
                        float volume = getPlayerVolume(this.volume);
                        players[1].setVolume(volume, volume);
                        players[1].setLoopEnabled(true);
                        players[1].prepareAsync();

                    }
                } else if (currentIndex == 1) {
                    if (players != null) {
                        releaseSlot(0);
                        players[0] = new com.norremex.android.editing.ObservableMediaPlayer();
                        players[0].setDataSource(clips.get(0).getPath());
                        players[0].setPreviewMode(0);
                        players[0].setLooping(false);

                        float volume = getPlayerVolume(this.volume);
                        players[0].setVolume(volume, volume);
                        players[0].prepareAsync();
                    }
                }

                // For example, with 4 clips and current index 2, slot 2 is rebuilt from clip 3,
                // which may have changed when prependClip dropped the old tail. With only 2 clips
                // and index 0, this runs in addition to the rebuild above.
                if (currentIndex == clips.size() - 2) {
                    if (players != null) {
                        releaseSlot(2);
                        players[2] = new com.norremex.android.editing.ObservableMediaPlayer();
                        players[2].setDataSource(clips.get(currentIndex + 1).getPath());
                        players[2].setPreviewMode(0);
                        players[2].setLooping(false);
                        float volume = getPlayerVolume(this.volume);
                        players[2].setVolume(volume, volume);
                        players[2].prepareAsync();
                    }
                }
            } else {
                if (currentIndex == 1) {
                    if (players != null) {
                        releaseSlot(0);
                        players[0] = new com.norremex.android.editing.ObservableMediaPlayer();
                        players[0].setDataSource(clips.get(0).getPath());
                        players[0].setPreviewMode(0);
                        players[0].setLooping(false);

                        float volume = getPlayerVolume(this.volume);
                        players[0].setVolume(volume, volume);
                        players[0].prepareAsync();
                    }
                }

                if (currentIndex == clips.size() - 2) {
                    if (players != null) {
                        releaseSlot(2);
                        players[2] = new com.norremex.android.editing.ObservableMediaPlayer();
                        players[2].setDataSource(clips.get(currentIndex + 1).getPath());
                        players[2].setPreviewMode(0);
                        players[2].setLooping(false);
                        float volume = getPlayerVolume(this.volume);
                        players[2].setVolume(volume, volume);
                        players[2].prepareAsync();
                    }
                }
            }
            // Realigns the background track with the timeline position of the possibly rebuilt
            // current player.
            if(audioPlayer != null) {
                seekAudio(getPlaybackPosition());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * reset before release returns the player to idle first, and the null marks the slot empty for
     * the checks elsewhere.
     */
    private void releaseSlot(int slot) {
        if (players[slot] != null) {
            players[slot].reset();
            players[slot].release();
            players[slot] = null;
        }
    }

    /**
     * Releases all three clip slots and also the audio player, stopping the audio first.
     */
    public void releasePlayers() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].reset();
                    players[i].release();
                    players[i] = null;
                }
            }
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Clears each clip's thumbnail view before dropping the list; after this getClips returns null
     * and the next add starts a new list.
     */
    public void releaseClips() {
        if (clips != null) {
            for (int i = 0; i < clips.size(); i++) {
                clips.get(i).setThumbnailView(null);
            }
            clips = null;
        }
    }

    /**
     * Sums untrimmed durations, unlike sumClipDurations, which sums trimmed lengths: a 10000 ms
     * clip trimmed to 2000–8000 adds 10000 here and 6000 there.
     */
    private void updateTotalDuration() {
        totalDuration = 0;
        if (clips != null) {
            for (int i = 0; i < clips.size(); i++) {
                totalDuration += clips.get(i).getDuration();
            }
        }
    }

    public long getTotalDuration() {
        updateTotalDuration();
        return totalDuration;
    }

    /**
     * Timeline position is the summed duration of earlier clips plus the current player's time
     * past its trim start. Clips of 5000 and 7000 ms, index 1, trim start 1000 and player time
     * 3000 give 5000 + 2000 = 7000. Returns -1 without a current player or on error.
     */
    public long getPlaybackPosition() {
        long offset = 0;
        try {
            for (int i = 0; i < currentIndex; i++) {
                offset = (clips != null && clips.size() > i && clips.get(i) != null) ? offset + clips.get(i).getDuration() : offset;
            }
            if (players[1] != null) {
                return players[1].getCurrentPosition() - clips.get(currentIndex).getTrimStart() + offset;
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Moves one clip forward or back by rotating the players between slots and preparing one new
     * neighbour, so the clips already loaded are reused. Failures are printed and leave the slots
     * as far as they got.
     */
    public void switchPlayer(int direction) {
        final ArrayList<VideoClip> clips = this.clips;
        try {
            if (clips != null) {
                if (direction == DIRECTION_NEXT) {
                    // Needs a following clip; the step relies on slot 2 holding that clip's
                    // player.
                    if (this.clips.size() > currentIndex + 1) {
                        //release previous player
                        if (players[0] != null) {
                            players[0].reset();
                            players[0].release();
                            players[0] = null;
                        }
                        //current player becomes the previous player
                        players[0] = players[1];
                        players[0].setOnErrorListener(null);
                        players[0].setOnCompletionListener(null);
                        players[0].setOnPreparedListener(null);
                        players[0].setSurface(null);

                        //next player becomes the current player
                        players[1] = players[2];
                        players[1].setOnVideoSizeChangedListener(videoSizeListener);
                        players[1].setOnCompletionListener(completionListener);
                        players[1].setOnErrorListener(errorListener);
                        players[1].setOnBufferingUpdateListener(bufferingListener);
                        players[1].setOnInfoListener(infoListener);
                        players[1].setOnSeekCompleteListener(seekCompleteListener);

                        playerView.replacePlayer(players[1]);

                        // Neighbour players are created without this flag, so the first time one
                        // reaches slot 1 it is started here to produce a first frame for the info
                        // listener. A player that was current before keeps its flag and is not
                        // restarted.
                        if (!players[1].isLoopEnabled())    // start it once if it has not been started yet
                        {
                            awaitingFirstFrame = true;
                            players[1].start(); // play to trigger rendering start
                            players[1].setLoopEnabled(true);
                        }


                        //index++
                        currentIndex++;

                        //create and prepare player on index+1, unless this is the last clip
                        if (this.clips.size() > currentIndex + 1)
                        {
                            players[2] = new ObservableMediaPlayer();
                            players[2].setPreviewMode(0);
                            players[2].setDataSource(this.clips.get(currentIndex + 1).getPath());

                            players[2].setLooping(false);
                            float volume = getPlayerVolume(this.volume);
                            players[2].setVolume(volume, volume);
                            players[2].prepareAsync();
                        } else {
                            players[2] = null;
                        }
                    }
                } else if (direction == DIRECTION_PREVIOUS) {
                    // This test holds for any current index inside the list; the step relies on
                    // slot 0 holding the previous clip's player.
                    if (this.clips.size() > currentIndex - 1) {
                        //release next player
                        if (players[2] != null) {
                            players[2].reset();
                            players[2].release();
                            players[2] = null;
                        }
                        //current player becomes the next player
                        players[2] = players[1];
                        players[2].setOnErrorListener(null);
                        players[2].setOnCompletionListener(null);
                        players[2].setOnPreparedListener(null);
                        players[2].setSurface(null);

                        //previous player becomes the current player
                        players[1] = players[0];
                        players[1].setOnVideoSizeChangedListener(videoSizeListener);
                        players[1].setOnCompletionListener(completionListener);
                        players[1].setOnErrorListener(errorListener);
                        players[1].setOnBufferingUpdateListener(bufferingListener);
                        players[1].setOnInfoListener(infoListener);
                        players[1].setOnSeekCompleteListener(seekCompleteListener);

                        playerView.replacePlayer(players[1]);
                        if (!players[1].isLoopEnabled())    // start it once if it has not been started yet
                        {
                            awaitingFirstFrame = true;
                            players[1].start(); // play to trigger rendering start
                            players[1].setLoopEnabled(true);
                        }
                        //index--
                        currentIndex--;

                        //create and prepare player on index-1
                        if (currentIndex - 1 >= 0) {
                            players[0] = new com.norremex.android.editing.ObservableMediaPlayer();
                            players[0].setPreviewMode(0);
                            players[0].setDataSource(this.clips.get(currentIndex - 1).getPath());

                            players[0].setLooping(false);

                            float volume = getPlayerVolume(this.volume);
                            players[0].setVolume(volume, volume);
                            players[0].prepareAsync();
                        } else {
                            players[0] = null;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Seeks and, when a rebuild is needed, also applies the offset inside the target clip.
     */
    public void seekTo2(long position) {
        seekAcrossClips(position, false);
    }

    /**
     * Walks the clips, subtracting durations until the position falls inside one. With durations
     * 4000, 6000 and 5000, position 11000 becomes 7000, then 1000, in clip 2. A target within one
     * clip of the current one goes to seekWithinClip; a farther one rebuilds all players. A
     * position past the total matches no clip, and nothing happens.
     */
    public void seekAcrossClips(long position, boolean seekOnly) {
        try {
            if(clips != null) {
                long remaining = position;
                for (int i = 0; i < clips.size(); i++) {
                    long duration = clips.get(i).getDuration();
                    // Uses >, so a position exactly at a clip's end stays in that clip.
                    if (remaining > duration) {
                        remaining -= duration;
                    } else if (currentIndex - 1 <= i && i <= currentIndex + 1) {
                        // seekWithinClip receives the full timeline position and repeats the walk
                        // itself.
                        seekWithinClip(position);
                        seekWithinClip(position);
                        return;
                    } else {
                        // Far jump: the loading indicator stays up until the new player's first
                        // frame, or until the catch below.
                        if (activity instanceof EditingActivity) {
                            ((EditingActivity) activity).showLoading();
                        }

                        currentIndex = i;

                        if (players[0] != null) {
                            players[0].reset();
                            players[0].release();
                            players[0] = null;
                        }
                        if (players[1] != null) {
                            players[1].reset();
                            players[1].release();
                            players[1] = null;
                        }
                        if (players[2] != null) {
                            players[2].reset();
                            players[2].release();
                            players[2] = null;
                        }

                        // With seekOnly set, the first frame lands at the clip's trim start and
                        // the offset is dropped.
                        awaitingFirstFrame = true;
                        if (!seekOnly) {
                            pendingSeek = true;
                            pendingSeekOffset = (int) remaining;
                        }

                        players[1] = new ObservableMediaPlayer();
                        players[1].setPreviewMode(0);
                        players[1].setOnVideoSizeChangedListener(videoSizeListener);
                        players[1].setOnCompletionListener(completionListener);
                        players[1].setOnErrorListener(errorListener);
                        players[1].setOnBufferingUpdateListener(bufferingListener);
                        players[1].setOnInfoListener(infoListener);
                        players[1].setOnSeekCompleteListener(seekCompleteListener);
                        players[1].setOnPreparedListener(preparedListener);
                        players[1].setLooping(false);

                        playerView.replacePlayer(players[1]);
                        players[1].setDataSource(clips.get(currentIndex).getPath());
                        float volume = getPlayerVolume(this.volume);
                        players[1].setVolume(volume, volume);
                        players[1].setLoopEnabled(true);
                        players[1].prepareAsync();
                        // The audio track follows the full timeline position, not the offset
                        // within the clip.
                        seekAudio(position);

                        if (clips.size() > currentIndex + 1) {
                            players[2] = new ObservableMediaPlayer();
                            players[2].setPreviewMode(0);
                            players[2].setDataSource(clips.get(currentIndex + 1).getPath());
                            players[2].setLooping(false);
                            float volume2 = getPlayerVolume(this.volume);
                            players[2].setVolume(volume2, volume2);
                            players[2].prepareAsync();
                        }

                        if (currentIndex - 1 >= 0) {
                            players[0] = new ObservableMediaPlayer();
                            players[0].setPreviewMode(0);
                            players[0].setDataSource(clips.get(currentIndex - 1).getPath());
                            players[0].setLooping(false);
                            float volume0 = getPlayerVolume(this.volume);
                            players[0].setVolume(volume0, volume0);
                            players[0].prepareAsync();
                        }
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (activity instanceof EditingActivity) {
                ((EditingActivity) activity).hideLoading();
            }
        }
    }

    /**
     * Same clip walk as seekAcrossClips, but it always rebuilds all three players, even when the
     * target is the current clip, and always applies the offset at the first frame. A position
     * past the total does nothing.
     */
    public void seekFromStart(long position) {
        try {
            if(clips != null) {
                for (int i = 0; i < clips.size(); i++) {
                    long duration = clips.get(i).getDuration();
                    if (position > duration) {
                        position -= duration;
                    } else {
                        if (activity instanceof EditingActivity) {
                            ((EditingActivity) activity).showLoading();
                        }

                        currentIndex = i;

                        if (players[0] != null) {
                            players[0].reset();
                            players[0].release();
                            players[0] = null;
                        }
                        if (players[1] != null) {
                            players[1].reset();
                            players[1].release();
                            players[1] = null;
                        }
                        if (players[2] != null) {
                            players[2].reset();
                            players[2].release();
                            players[2] = null;
                        }

                        // Neighbours are prepared before the new current player here; each is
                        // prepared asynchronously, so the order only affects which request is
                        // issued first.
                        if (clips.size() > currentIndex + 1) {
                            players[2] = new ObservableMediaPlayer();
                            players[2].setPreviewMode(0);
                            players[2].setDataSource(clips.get(currentIndex + 1).getPath());
                            players[2].setLooping(false);
                            float volume = getPlayerVolume(this.volume);
                            players[2].setVolume(volume, volume);
                            players[2].prepareAsync();
                        }

                        if (currentIndex - 1 >= 0) {
                            players[0] = new ObservableMediaPlayer();
                            players[0].setPreviewMode(0);
                            players[0].setDataSource(clips.get(currentIndex - 1).getPath());
                            players[0].setLooping(false);
                            float volume = getPlayerVolume(this.volume);
                            players[0].setVolume(volume, volume);
                            players[0].prepareAsync();
                        }

                        // Set before the current player is created so that its first frame lands
                        // at trim start plus the offset.
                        awaitingFirstFrame = true;
                        pendingSeek = true;
                        pendingSeekOffset = (int) position;

                        players[1] = new ObservableMediaPlayer();
                        players[1].setPreviewMode(0);
                        players[1].setOnVideoSizeChangedListener(videoSizeListener);
                        players[1].setOnCompletionListener(completionListener);
                        players[1].setOnErrorListener(errorListener);
                        players[1].setOnBufferingUpdateListener(bufferingListener);
                        players[1].setOnInfoListener(infoListener);
                        players[1].setOnSeekCompleteListener(seekCompleteListener);
                        players[1].setOnPreparedListener(preparedListener);
                        players[1].setLooping(false);

                        playerView.replacePlayer(players[1]);
                        players[1].setDataSource(clips.get(currentIndex).getPath());
                        float volume = getPlayerVolume(this.volume);
                        players[1].setVolume(volume, volume);
                        players[1].setLoopEnabled(true);
                        players[1].prepareAsync();

                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (activity instanceof EditingActivity) {
                ((EditingActivity) activity).hideLoading();
            }
        }
    }


    /**
     * Ignored while buffering or while waiting for a first frame. It pauses playback, moves the
     * audio to the full position, then finds the target clip. For the current clip it seeks to
     * trim start plus offset: a trim start of 2000 and an offset of 500 give 2500. For another
     * clip it takes one switchPlayer step toward it (0 back, 2 forward), and the offset is not
     * applied here.
     */
    public void seekWithinClip(long position) {
        if (buffering || awaitingFirstFrame) {
            return;
        }

        pausePlayback();
        seekAudio(position);
        if (clips != null) {
            for (int i = 0; i < clips.size(); i++) {
                long duration = clips.get(i).getDuration();
                if (position > duration) {
                    position -= duration;
                } else {

                    if (currentIndex == i) {
                        if (players[1] != null)
                            players[1].seekTo((int) clips.get(currentIndex).getTrimStart() + (int) position);
                    } else {
                        if (i < currentIndex) {
                            switchPlayer(0);
                        } else {
                            switchPlayer(2);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Wraps the position into the looping track: with a 30000 ms track, 75000 becomes 15000. A
     * position equal to the duration is not wrapped.
     */
    public void seekAudio(long position) {
        if (audioPlayer != null) {
            long duration = audioPlayer.getDuration();
            if (duration < position) {
                position = position % duration;
            }
            audioPlayer.seekTo((int) position);
        }
    }

    /**
     * Pauses only the current clip and the audio; neighbours were never started.
     */
    public void pausePlayback() {
        try {
            playing = false;
            if (players[1] != null) {
                players[1].pause();
            }
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Exposes slot 2, which is null at the last clip or before it has been prepared.
     */
    public MediaPlayer getNextPlayer() {
        return players[2];
    }

    /**
     * Sums trimmed lengths as an int; it reads the static list directly, so the list must not be
     * null.
     */
    public static int sumClipDurations() {
        int sum = 0;
        for (int i = 0; i < clips.size(); i++) {
            sum += clips.get(i).getTrimEnd() - clips.get(i).getTrimStart();
        }
        return sum;
    }

    /**
     * At the end of a clip with a following clip, it sets transitioning so the next clip's first
     * frame keeps playing, then rotates forward. At the last clip it pauses video and audio; the
     * playing flag is left unchanged.
     */
    public void onClipCompleted() {
        try {
            if (clips.size() > currentIndex + 1) {
                transitioning = true;
                if (players[1] != null) {
                    // Tests the finishing player. After the switch, slot 1 holds the next clip,
                    // which is started and moved to its trim start so playback continues from the
                    // trimmed beginning.
                    if (players[1].isLoopEnabled()) {
                        switchPlayer(DIRECTION_NEXT);
                        players[1].start();
                        players[1].seekTo((int) clips.get(currentIndex).getTrimStart());
                    } else {
                        switchPlayer(DIRECTION_NEXT);
                    }
                }
                return;
            } else {
                if (players[1] != null) {
                    players[1].pause();
                }
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return;
    }

    /**
     * Meant to be polled. When the current player has passed the clip's trim end, or its state
     * equals 5, it pauses and hands over to onClipCompleted, then returns true.
     */
    public boolean pauseIfPastEnd() {
        if (players[1] != null) {
            if (clips.size() > currentIndex && currentIndex != -1) {
                if (players[1].getCurrentPosition() > (int) clips.get(currentIndex).getTrimEnd() || players[1].getState() == 5) {
                    players[1].pause();
                    onClipCompleted(); // if its last clip, will just pause
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the current player inside its trim window: with a window of 2000–8000, a position of
     * 1500 moves to 2000 and 9000 moves to 8000. The clip list must not be null.
     */
    public void clampPosition()
    {
        if (currentIndex != -1 && clips.size() > currentIndex) {
            if (players[1] != null) {
                if (players[1].getCurrentPosition() < clips.get(currentIndex).getTrimStart()) {
                    players[1].seekTo((int) clips.get(currentIndex).getTrimStart());
                } else if (players[1].getCurrentPosition() > clips.get(currentIndex).getTrimEnd()) {
                    players[1].seekTo((int) clips.get(currentIndex).getTrimEnd());
                }
            }
        }
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Changes only the index; the players follow it on the next preparePlayback or seek.
     */
    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Stores the value without changing any player; it takes effect when players are next created.
     */
    public void setVolume2(int volume) {
        this.volume = volume;
    }

    /**
     * Stores the value and pushes the split gains to every existing player, neighbours included.
     */
    public void applyVolume(int volume) {
        this.volume = volume;
        float volumeValue = getPlayerVolume(volume);
        float audioVolume = getAudioVolume(volume);

        if (audioPlayer != null) {
            audioPlayer.setVolume(audioVolume, audioVolume);
        }
        if (players[0] != null) {
            players[0].setVolume(volumeValue, volumeValue);
        }
        if (players[1] != null) {
            players[1].setVolume(volumeValue, volumeValue);
        }
        if (players[2] != null) {
            players[2].setVolume(volumeValue, volumeValue);
        }

    }

    /**
     * Gain for the clip players: full from 0 to 50, then fading to silence, so 75 gives 0.5 and
     * 100 gives 0.
     */
    private float getPlayerVolume(int volume) {
        if (volume > 50) {
            return 1f * (100 - volume) / 50;
        }
        return 1f;
    }

    /**
     * Gain for the background track, the mirror of getPlayerVolume: 25 gives 0.5, 0 gives 0, and
     * 50 or more gives full. At 50 both play at full gain.
     */
    private float getAudioVolume(int volume) {
        if (volume < 50) {
            return 1f * volume / 50;
        }
        return 1f;
    }

    public boolean isHeadTrimmed() {
        return headTrimmed;
    }

    /**
     * Zero while the trimmed total is at most five minutes. Beyond that, each excess millisecond
     * adds SCALE_WIDTH / 4000: a 340000 ms total is 40000 ms over, giving 10 × SCALE_WIDTH.
     */
    public static int getScrollOffset() {
        if(sumClipDurations() <= 300000) {
            return 0;
        } else {
            return (int)(ScrollerView.SCALE_WIDTH / ZOOM_UNIT * (sumClipDurations() - LONG_TIMELINE_MS));
        }
    }


}
