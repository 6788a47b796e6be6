/*
 * Plays a list of recorded video files full-screen on a SurfaceView, with a tap-toggled control
 * bar for previous, play/pause, next, seeking, deleting and finishing. The list, an optional
 * parallel list of external file paths and a starting index arrive as intent extras; both lists go
 * back as the RESULT_OK result when the user finishes or presses back, so deletions reach the
 * caller. The MediaPlayer is built in surfaceCreated once the surface exists, and each navigation
 * path resets it, loads the path at currentIndex, prepares, starts and reposts progressUpdater.
 * That runnable refreshes the seek bar and elapsed time every 100 ms while playing and hides the
 * controls after 3 seconds without interaction, and onPause saves the position so a recreated
 * surface resumes paused there.
 */
package com.norremex.android.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.list.recordvideo.RecordedVideoInfo;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PreviewPlayerActivity extends BaseActivity implements
        SurfaceHolder.Callback {
    private final String tag = "PreviewPlayerActivity";
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Stays null until surfaceCreated runs, and is set back to null once the last video is
     * deleted, which is why most handlers check it first.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Shared index into both videos and externalVideos, shown to the user one-based as "#n" in
     * sequenceText.
     */
    private int currentIndex = 0;
    /**
     * Playback position in milliseconds saved by onPause; a nonzero value makes surfaceCreated
     * restore that point paused instead of autostarting.
     */
    private int resumePosition = 0;
    /**
     * Time of the last interaction in SystemClock.elapsedRealtime milliseconds; 0 means the
     * controls are hidden and no auto-hide is pending.
     */
    private long lastTouchTime = 0;
    private ImageView playPauseButton;
    private ImageView prevButton, nextButton;
    private RelativeLayout previewLayout;
    private RelativeLayout bottomController;
    private SeekBar seekBar;
    private TextView elapsedTimer, totalTimer, sequenceText;
    private ImageView finishButton, deleteButton;
    private ArrayList<RecordedVideoInfo> videos;
    private ArrayList<String> externalVideos;

    private Handler handler = new Handler();

    /**
     * When true, the info listener pauses the player as soon as video rendering starts, so the
     * next video shows its first frame without playing on; every button except delete clears it.
     */
    private boolean pauseOnInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logDebug(tag, "onCreate()");
        setContentView(R.layout.activity_preview_player);
        Intent intent = getIntent();
        videos = intent.getParcelableArrayListExtra("videos");
        // May be absent, in which case externalVideos stays null and only the videos list is
        // edited on delete.
        externalVideos = intent.getStringArrayListExtra("external_videos");

        // Defaults to the first video when the caller passes no index.
        currentIndex = intent.getIntExtra("index", 0);
        CommonUtils.logDebug(tag, "Number of Video : " + videos.size());
        CommonUtils.logDebug(tag, "Index : " + currentIndex);
        initViews();

        setupWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.logDebug(tag, "onPause()");
        if (mediaPlayer != null) {
            // The updater is stopped before pausing so it does not keep rescheduling against a
            // paused player.
            handler.removeCallbacks(progressUpdater);
            // Saved before pause so surfaceCreated can seek back here when the surface is rebuilt
            // on return.
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.preview_play_pause_button);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.logDebug(tag, "onDestroy()");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.logDebug(tag, "onResume()");
        surfaceHolder = surfaceView.getHolder();
        // Registering the callback is what leads to surfaceCreated, where the player is actually
        // built and bound to this holder.
        surfaceHolder.addCallback(this);
    }

    private void initViews() {

        bottomController = (RelativeLayout) findViewById(R.id.preview_player_bottom_controller);
        sequenceText = (TextView) findViewById(R.id.preview_sequence);
        finishButton = (ImageView) findViewById(R.id.preview_finish);

        seekBar = (SeekBar) findViewById(R.id.preview_seekbar);
        elapsedTimer = (TextView) findViewById(R.id.preview_elapsed_timer);
        prevButton = (ImageView) findViewById(R.id.preview_prev);
        playPauseButton = (ImageView) findViewById(R.id.preview_play_pause);
        nextButton = (ImageView) findViewById(R.id.preview_next);

        totalTimer = (TextView) findViewById(R.id.preview_total_timer);
        deleteButton = (ImageView) findViewById(R.id.preview_delete);

        previewLayout = (RelativeLayout) findViewById(R.id.recorded_video_preview);
        surfaceView = (SurfaceView) findViewById(R.id.video_surfaceview);


        // Starting the timer at creation lets progressUpdater hide the controls 3 seconds after
        // the screen opens.
        lastTouchTime = SystemClock.elapsedRealtime();
        surfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap toggles the controls; showing them restarts the 3-second auto-hide window,
                // hiding them clears it to 0.
                if (bottomController.getVisibility() == View.VISIBLE) {
                    lastTouchTime = 0;
                    bottomController.setVisibility(View.GONE);
                    sequenceText.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                } else {
                    lastTouchTime = SystemClock.elapsedRealtime();
                    bottomController.setVisibility(View.VISIBLE);
                    sequenceText.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        bottomController.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the control bar's background only postpones the auto-hide.
                lastTouchTime = SystemClock.elapsedRealtime();
            }
        });

        sequenceText.setText("#" + (currentIndex + 1));

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                pauseOnInfo = false;

                if (mediaPlayer != null && videos.size() != 0) {
                    // More than 3000 ms into the clip restarts it; otherwise the previous video is
                    // loaded. At 2500 ms with index 2, playback moves to index 1; at index 0
                    // nothing changes.
                    if (mediaPlayer.getCurrentPosition() > 3000) {
                        mediaPlayer.seekTo(0);
                        seekBar.setProgress(0);
                    } else {

                        if (currentIndex > 0) {
                            --currentIndex;
                            try {
                                sequenceText.setText("#"
                                        + (currentIndex + 1));
                                // reset returns the player to its idle state, which setDataSource
                                // requires before a new path can be loaded.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(videos
                                        .get(currentIndex).getPath());
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                seekBar.setProgress(0);
                                // The seek bar range is the clip duration in milliseconds, so
                                // progress values map directly to seekTo positions.
                                seekBar.setMax(mediaPlayer.getDuration());
                                playPauseButton
                                        .setImageResource(R.drawable.preview_pause_play_button);
                                totalTimer
                                        .setText(formatTime(mediaPlayer
                                                .getDuration()));
                                // Removing before posting keeps only one updater loop running.
                                handler.removeCallbacks(progressUpdater);
                                handler.post(progressUpdater);
                            } catch (IOException e) {
                                CommonUtils.logDebug(tag, "Failed to play prev video");
                                e.printStackTrace();
                            }
                        }
                    }
                    // Refreshes the prev/next dimming for the new index, including when the index
                    // did not change.
                    relogin();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                pauseOnInfo = false;

                if (mediaPlayer != null && videos.size() != 0) {
                    // On the last video the press does nothing but refresh button dimming.
                    if (currentIndex < videos.size() - 1) {
                        ++currentIndex;
                        try {
                            sequenceText
                                    .setText("#" + (currentIndex + 1));
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(videos
                                    .get(currentIndex).getPath());
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            seekBar.setProgress(0);
                            seekBar.setMax(mediaPlayer.getDuration());
                            playPauseButton
                                    .setImageResource(R.drawable.preview_pause_play_button);
                            totalTimer.setText(formatTime(mediaPlayer
                                    .getDuration()));
                            handler.removeCallbacks(progressUpdater);
                            handler.post(progressUpdater);
                        } catch (IOException e) {
                            CommonUtils.logError(tag, "Failed to play next video");
                            e.printStackTrace();
                        }
                    }
                    relogin();
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();
                pauseOnInfo = false;
                if (videos.size() != 0 && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseButton
                                .setImageResource(R.drawable.preview_play_pause_button);
                    } else {

                        // A clip that played to its end is rewound so start plays it again from 0
                        // rather than from the end.
                        if (mediaPlayer.getCurrentPosition() == mediaPlayer
                                .getDuration()) {
                            mediaPlayer.seekTo(0);
                            seekBar.setProgress(0);
                        }

                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.drawable.preview_pause_play_button);
                        // Posted again because the updater stops rescheduling itself while the
                        // player is not playing.
                        handler.post(progressUpdater);
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();
                if (mediaPlayer != null) {
                    // Playback is paused before the confirm dialog so the video does not run on
                    // behind it.
                    if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.preview_play_pause_button);
                }
                if (videos.size() != 0) {
                    // The confirm text is filled with the "#n" label currently shown, so the user
                    // sees which video will be removed.
                    String confirmText = String.format(getResources().getString(R.string.confirm_delete),
                            sequenceText.getText());
                    DialogHelper.showConfirm(PreviewPlayerActivity.this, "", confirmText,
                            getString(R.string.alert_ok),
                            getString(R.string.alert_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list entry is removed only after the file at its path is
                                    // deleted; if deletion fails the list and player are left
                                    // unchanged.
                                    if (currentIndex < videos.size()) {
                                        if (new File(videos.get(currentIndex)
                                                .getPath()).delete()) {
                                            mediaPlayer.stop();
                                            // videos and externalVideos are read by the same
                                            // index, so the external entry is removed together
                                            // with the videos entry.
                                            if (externalVideos != null &&
                                                    currentIndex < externalVideos.size()) {
                                                File externalFile = new File(externalVideos.get(currentIndex));
                                                externalVideos.remove(currentIndex);
                                                if (externalFile.delete()) {
                                                    CommonUtils.logDebug(tag, "외부 파일 삭제 성공");

                                                    // After a successful delete the external file is
                                                    // passed to scanFile.
                                                    CameraConfig.CameraSettings.scanFile(externalFile);
                                                } else {
                                                    CommonUtils.logDebug(tag, "외부 파일 삭제 실패");
                                                }
                                            }

                                            // Removing at currentIndex shifts later entries down,
                                            // so the same index now points at the following video.
                                            videos.remove(currentIndex);

                                            // With nothing left to play the player is released,
                                            // the surface hidden, and the now-empty lists returned
                                            // to the caller.
                                            if (videos.size() == 0) {

                                                handler.removeCallbacks(progressUpdater);
                                                seekBar.setProgress(0);

                                                mediaPlayer.release();
                                                surfaceView.setVisibility(View.GONE);
                                                mediaPlayer = null;
                                                Intent i = new Intent();
                                                i.putParcelableArrayListExtra("videos", videos);
                                                i.putStringArrayListExtra("external_videos", externalVideos);
                                                setResult(RESULT_OK, i);
                                                finish();

                                                return;
                                            }

                                            // Deleting the last entry wraps to the first: with 3
                                            // videos, deleting index 2 leaves 2, and index 2
                                            // becomes 0.
                                            if (currentIndex >= videos.size()) {
                                                currentIndex = 0;
                                            }

                                            mediaPlayer.reset();
                                            try {
                                                // Set before start so the info listener pauses the
                                                // replacement video on its first rendered frame,
                                                // matching the play icon set below.
                                                pauseOnInfo = true;
                                                sequenceText
                                                        .setText("#" + (currentIndex + 1));
                                                mediaPlayer
                                                        .setDataSource(videos
                                                                .get(currentIndex)
                                                                .getPath());
                                                mediaPlayer.prepare();
                                                mediaPlayer.start();
                                                totalTimer
                                                        .setText(formatTime(mediaPlayer
                                                                .getDuration()));
                                                seekBar.setMax(mediaPlayer
                                                        .getDuration());
                                                seekBar.setProgress(0);
                                                handler.removeCallbacks(progressUpdater);
                                                handler.post(progressUpdater);
                                                playPauseButton
                                                        .setImageResource(R.drawable.preview_play_pause_button);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            CommonUtils.logDebug(tag, "Couldn't delete the video");
                                        }
                                        relogin();
                                    }
                                }
                            }, null);
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns both lists, possibly shortened by deletions, so the caller can refresh
                // its view of the recordings.
                Intent i = new Intent();
                i.putParcelableArrayListExtra("videos", videos);
                i.putStringArrayListExtra("external_videos", externalVideos);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Remembers whether playback was running when the user grabbed the thumb, so release
            // only resumes what was playing.
            boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentIndex >= videos.size() &&
                        seekBar.getMax() == progress) {
                    // Index is past the list and the bar reached its end: stop playback.
                    mediaPlayer.stop();
                }

                // Only user drags seek; progress set by progressUpdater or the handlers arrives
                // with fromUser false and is ignored here.
                if (fromUser) {
                    lastTouchTime = SystemClock.elapsedRealtime();
                    int position = seekBar.getProgress();
                    mediaPlayer.seekTo(position);
                    elapsedTimer.setText(formatTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Paused during the drag so playback and the updater do not fight the thumb
                // position.
                wasPlaying = mediaPlayer.isPlaying();
                mediaPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int position = seekBar.getProgress();
                mediaPlayer.seekTo(position);
                if (wasPlaying) {
                    // The updater is reposted because it stopped once the drag paused the player.
                    mediaPlayer.start();
                    handler.removeCallbacks(progressUpdater);
                    handler.post(progressUpdater);
                }
            }
        });
        // Zero padding lets the seek bar span the full width of the control bar.
        seekBar.setPadding(0, 0, 0, 0);

        // Sets the initial prev/next dimming for the starting index.
        relogin();
    }

    /**
     * Update seek bar progress and hide the controls after 3 seconds without touch
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // When the player is not playing the runnable returns without reposting, ending the
            // loop until a handler posts it again.
            if (mediaPlayer.isPlaying()) {
                // Auto-hide fires only when the controls are showing (lastTouchTime nonzero) and
                // more than 3000 ms have passed since the last interaction.
                if (lastTouchTime > 0 && SystemClock.elapsedRealtime() - lastTouchTime > 3000) {
                    lastTouchTime = 0;
                    bottomController.setVisibility(View.GONE);
                    sequenceText.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                }
                seekBar.setProgress(mediaPlayer.getCurrentPosition());

                elapsedTimer.setText(formatTime(mediaPlayer
                        .getCurrentPosition()));
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        CommonUtils.logDebug(tag, "surfaceCreated()");

        // Any existing player is released and dropped, and a new one is bound to this surface and
        // prepared for the current index.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try {
            if(mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // The path comes from videos at currentIndex, so a changed index or a shortened list
            // since the last surface applies here.
            mediaPlayer.setDataSource(videos.get(currentIndex).getPath());
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepare();

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the info event as handled; the pause only happens while
                    // pauseOnInfo is set.
                    if (mp != null && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                            && pauseOnInfo) {
                        mp.pause();
                    }
                    return true;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of a clip playback advances to the next video automatically;
                    // after the last one the same clip is reloaded and left stopped with the seek
                    // bar full.
                    if (currentIndex < videos.size() - 1) {
                        ++currentIndex;
                        try {
                            sequenceText.setText("#" + (currentIndex + 1));
                            mp.reset();
                            mp.setDataSource(videos.get(currentIndex).getPath());
                            mp.prepare();
                            mp.start();

                            totalTimer.setText(formatTime(mp.getDuration()));
                            seekBar.setProgress(0);
                            seekBar.setMax(mp.getDuration());
                            handler.removeCallbacks(progressUpdater);
                            handler.post(progressUpdater);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mp.reset();
                        try {
                            mp.setDataSource(videos.get(currentIndex).getPath());
                            mp.prepare();
                            // Progress is set to the duration so the bar shows the finished state
                            // while the player waits at the reloaded clip.
                            seekBar.setProgress(mp.getDuration());
                            playPauseButton
                                    .setImageResource(R.drawable.preview_play_pause_button);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    relogin();
                }
            });

            // Nonzero only after onPause, so a returning user finds the video paused at the saved
            // point with the controls showing.
            if (resumePosition != 0) {
                mediaPlayer.seekTo(resumePosition);
                seekBar.setProgress(resumePosition);
                bottomController.setVisibility(View.VISIBLE);
                sequenceText.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
            } else {
                mediaPlayer.start();
            }

            sequenceText.setText("#" + (currentIndex + 1));
            totalTimer.setText(formatTime(mediaPlayer.getDuration()));
            seekBar.setMax(mediaPlayer.getDuration());

            // If the player was left paused this post runs once and stops, because the updater
            // only reposts while playing.
            handler.post(progressUpdater);
            playPauseButton
                    .setImageResource(resumePosition != 0 ? R.drawable.preview_play_pause_button
                            : R.drawable.preview_pause_play_button);
        } catch (IOException e) {
            CommonUtils.logDebug(tag, "Can't open file");
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        CommonUtils.logDebug(tag, "surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CommonUtils.logDebug(tag, "surfaceDestroyed()");
    }

    /**
     * Converts milliseconds to "mm:ss" with integer division; 125000 ms gives 125 s, so 02:05.
     * Hours are not shown, so 3725000 ms also gives 02:05.
     */
    private String formatTime(int milli) {
        String output;

        long seconds = milli / 1000;
        int s = (int) (seconds % 60);
        int m = (int) ((seconds / 60) % 60);

        output = String.format("%02d", m) + ":" + String.format("%02d", s);

        return output;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the same result as the finish button, then still passes the key on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.putParcelableArrayListExtra("videos", videos);
            i.putStringArrayListExtra("external_videos", externalVideos);
            setResult(RESULT_OK, i);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setupWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A brightness of 1.0 sets this window to full brightness while the activity is shown.
        lp.screenBrightness = 1.0F;
        getWindow().setAttributes(lp);
        // Low-profile mode dims the system bars without hiding them; full hiding is done when
        // focus arrives.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Holds the decor view's visibility flags so the bits added by API level are merged into
     * whatever is already set.
     */
    private int uiVisibilityFlags;
    private View decorView;

    private void hideNavigationBar4() {
        CommonUtils.logDebug(tag, "hideNavigationBar() called");

        decorView = getWindow().getDecorView();
        uiVisibilityFlags = getWindow().getDecorView().getSystemUiVisibility();

        // Each flag is added only on an API level that has it: hidden navigation from 14,
        // fullscreen from 16, sticky immersive from 19.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            // hide bottom nav bar
            uiVisibilityFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            // hide status bar
            uiVisibilityFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            uiVisibilityFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiVisibilityFlags);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        CommonUtils.logDebug(tag, "onWindowFocusChanged() focused : " + focused);
        // Reapplied on each focus gain, such as after the delete dialog closes, since the
        // hide-navigation flag can be cleared when the user touches the screen.
        if(focused) {
            hideNavigationBar4();
        }
    }

    // Dims the prev/next buttons when the current video is first/last in the list.
    public void relogin() {
        if (currentIndex == 0) {
            prevButton.setAlpha(0.2f);
        } else {
            prevButton.setAlpha(1.0f);
        }

        // With a single video, index 0 matches both checks, so both buttons are dimmed.
        if (currentIndex == videos.size() - 1) {
            nextButton.setAlpha(0.2f);
        } else {
            nextButton.setAlpha(1.0f);
        }
    }
}
