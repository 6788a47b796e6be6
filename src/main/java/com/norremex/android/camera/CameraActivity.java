/*
 * Runs a multi-clip video camera screen. It hosts a CameraPreview, starts and stops recording from
 * one shutter control, and collects each finished clip into a horizontal thumbnail strip where
 * clips can be previewed, deleted, collapsed or sent to the editor. Recorder events arrive as
 * Messages through a weakly referenced handler. They reset the controls, append the clip to clips,
 * and start a background copy into the public DCIM folder whose path goes into externalClips at
 * the matching index. Orientation callbacks allow capture in the two landscape orientations and
 * turn the controls for the reversed one. Flash, timer, quality and guide settings live in
 * CameraSettings and are persisted through AppConfig.
 */
package com.norremex.android.camera;

import static com.norremex.android.util.DisplayUtil.dpToPx;
import static com.norremex.android.util.DisplayUtil.getScreenWidth;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.AppConfig;
import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.analytics.AnalyticsEvents;
import com.norremex.android.camera.CameraConfig.CameraSettings;
import com.norremex.android.camera.OrientationDetector.CameraCallback;
import com.norremex.android.camera.OrientationDetector.OrientationListener;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.VideoProject;
import com.norremex.android.editing.encoder.format.VideoFormatChecker;
import com.norremex.android.list.recordvideo.RecordedVideoInfo;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Registered as the listener of the OrientationDetector built in onCreate, so onOrientationChanged
 * receives each orientation change while the detector is enabled. Recording disables the detector,
 * which keeps the layout fixed for the length of a clip.
 */
public class CameraActivity extends BaseActivity implements OrientationListener {
    private String logTag = CameraActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate before bindViews runs, because the listeners and the
     * metadata retriever created there read it.
     */
    private Context context = null;

    private CameraPreview cameraPreview = null;
    private OrientationDetector orientationDetector;
    private LoadingDialog loadingDialog;
    private RelativeLayout leftMenu;
    private RelativeLayout takePhotoButton;
    private ImageView backButton;
    private ImageView switchCameraButton;
    private LinearLayout totalClipInfo;
    private View deleteDialogView;
    /**
     * Turns true the moment the shutter is pressed, before any countdown, so a second press takes
     * the stop branch. Only the recorder messages in handleRecorderMessage turn it false again. It
     * also blocks the content-touch menu toggle and the collapsed-strip expand, and it tells
     * blinkRunnable whether to start blinking.
     */
    private boolean isRecording = false;

    private LinearLayout rightMenu;
    private TextView editButton;
    private ImageView flashButton;
    private ImageView timerButton;
    private ImageView recordButton;
    private ImageView recordPauseButton;
    private ImageView qualityButton;
    private ImageView guideButton;
    private FrameLayout guideLineLayer;
    private SimpleDraweeView guideLayer;
    private LinearLayout rightSubMenu;
    /**
     * Flipped only inside the 300 ms delayed runnables of the guide button and hideMenus. While
     * the sub-menu animation plays, it still describes the state before the tap.
     */
    private boolean menuExpanded = false;
    private RelativeLayout guideNone;
    private ImageView guideNoneImage;
    private TextView guideNoneText;
    private RelativeLayout guideHand;
    private ImageView guideHandImage;
    private TextView guideHandText;
    private RelativeLayout guideFace;
    private ImageView guideFaceImage;
    private TextView guideFaceText;
    private RelativeLayout guideHalf;
    private ImageView guideHalfImage;
    private TextView guideHalfText;
    private RelativeLayout guideGrid;
    private ImageView guideGridImage;
    private TextView guideGridText;

    private RelativeLayout firstGuide;
    private LinearLayout firstGuideArea;
    private ImageView firstGuideButton;
    private LinearLayout firstGuideTextArea;
    private TextView firstGuideText;
    private TextView firstGuideSubText;
    private RelativeLayout firstGuideSubButton;
    private TextView firstGuideSubButtonText;
    private LinearLayout firstGuideSubArea;
    private RelativeLayout secondGuide;
    private LinearLayout secondGuideListArea;
    private TextView secondGuideText;

    private ImageView countDownImage;
    /**
     * Indexed by remaining seconds minus one. Index 0 is the "1" frame and index 9 the "10" frame,
     * which covers every timer value the timer button can set (0, 3, 5, 10).
     */
    private int[] countdownImageIds = {
            R.drawable.img_time_01, R.drawable.img_time_02, R.drawable.img_time_03, R.drawable.img_time_04, R.drawable.img_time_05,
            R.drawable.img_time_06, R.drawable.img_time_07, R.drawable.img_time_08, R.drawable.img_time_09, R.drawable.img_time_10
    };

    private RelativeLayout clipListWrapper;
    private HorizontalScrollView clipListScrollView;
    private LinearLayout clipListView;
    private ImageView clipCollapseButton;
    private boolean clipListExpanded = true;

    private CountDownTimer countDownTimer = null;
    private TextView clipNumberText;
    private TextView elapsedTimerText;
    /**
     * Sum of the durations of all listed clips in milliseconds. onClipRecorded and onClipRemoved
     * adjust it step by step, and recalculateTotals rebuilds it from the list.
     */
    private long totalDurationMs = 0;
    /**
     * Holds the number of the next clip, one more than the clips recorded. With two clips in the
     * list it is 3 and the label reads "#03". recalculateTotals keeps this by setting it to
     * clips.size() + 1.
     */
    private int clipCount = 1;
    /**
     * Clips in strip order. Index i here, child i of clipListView and entry i of externalClips
     * describe the same recording, so deletions must remove the same index from all three.
     */
    private ArrayList<RecordedVideoInfo> clips = new ArrayList<RecordedVideoInfo>();
    private ArrayList<String> externalClips = new ArrayList<String>();
    private AlertDialog deleteDialog;
    private SimpleDraweeView rotationWarning;

    private View decorView;
    private int systemUiFlags;

    /**
     * Static, so its value carries over between instances of this activity. onCreate sets it only
     * when the starting configuration is landscape, and onOrientationChanged flips it as the
     * device turns. The shutter ignores presses while it is false.
     */
    private static boolean captureEnabled = true;

    /**
     * 1 after a landscape callback and 3 after a reversed-landscape one. addClipView and
     * showDeleteConfirmDialog compare it with 3 to decide whether new views start rotated by 180
     * degrees.
     */
    private static int orientationMode = 1;
    /**
     * Handed to cameraPreview in bindViews, so recorder results come back to handleRecorderMessage
     * on the main thread.
     */
    private final CameraMessageHandler messageHandler = new CameraMessageHandler(this);

    private Handler uiHandler = new Handler();
    /**
     * Elapsed-realtime of the last touch on a control. Zero disarms the idle check until the next
     * touch stores a new time.
     */
    private long lastTouchTime = 0;
    private boolean menusShown = true;
    /**
     * True from the start of hideMenus until its 300 ms end runnable. The guide button ignores
     * taps while it is set.
     */
    private boolean menusAnimating = false;

    // Hides the side menus after five seconds without any touch.
    private Runnable idleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, a touch at 10000 ms and a check at 15001 ms gives 5001 > 5000, so the
            // menus hide. Resetting the time to zero stops the check from hiding them again every
            // second until a new touch arrives.
            if (lastTouchTime > 0 && SystemClock.elapsedRealtime() - lastTouchTime > 5000) {
                lastTouchTime = 0;
                // Skipped while the first-run guide is active, so the guide's menus stay on
                // screen.
                if (menusShown && !AppConfig.getInstance().isCameraFirst()) {
                    hideMenus();
                }
            }
            // Reposts itself every second. This keeps a polling loop alive until
            // cancelPendingTasks removes it.
            uiHandler.postDelayed(this, 1000);
        }
    };

    // Blinks the record button while recording.
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Fades between full and 0.3 alpha every 300 ms, reversing forever. One full
            // dim-and-back cycle takes 600 ms, and it lasts until stopRecordBlink clears it.
            Animation blinkAni = new AlphaAnimation(1.0f, 0.3f);
            blinkAni.setDuration(300);
            blinkAni.setInterpolator(new LinearInterpolator());
            blinkAni.setRepeatCount(Animation.INFINITE);
            blinkAni.setRepeatMode(Animation.REVERSE);
            // Checked when the runnable fires, not when it is posted. The post is delayed by the
            // timer length, and recording may already have stopped or failed by then.
            if (isRecording) {
                recordButton.startAnimation(blinkAni);
            }
        }
    };

    // Dims a pressed view and restores it once the finger leaves or is lifted.
    private OnTouchListener touchAlphaListener = new OnTouchListener() {
        // Bounds of the pressed view in its parent's coordinates, captured on ACTION_DOWN. One
        // listener instance serves every view, so each new press overwrites it.
        Rect pressedBounds;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch on a wired control refreshes the idle timer. Using the controls
            // therefore keeps the side menus from hiding.
            lastTouchTime = SystemClock.elapsedRealtime();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.3f);
                pressedBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Event coordinates are relative to the view, so adding left and top moves them
                // into the parent space of pressedBounds. For a view spanning 100–180
                // horizontally, a finger at x = 90 maps to 190 and lies outside, so the view
                // returns to full opacity.
                if (!pressedBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    v.setAlpha(1.0f);
                }
            } else {
                v.setAlpha(1.0f);
            }
            // Returning false lets the view's own click and long-click handling run after this
            // feedback.
            return false;
        }
    };

    /**
     * Static accessor, so code without an instance of this activity can read the last landscape
     * mode.
     */
    public static int getOrientationMode() {
        return orientationMode;
    }

    @Override
    public void onOrientationChanged(CameraCallback orientation) {
        // Becomes null after back navigation releases the warning view. Callbacks arriving after
        // that are only logged.
        if (rotationWarning == null) {
            CommonUtils.logError(logTag, "Warning View is null");
        } else {
            switch (orientation) {
                case PORTRAIT:
                    CommonUtils.logDebug(logTag, "Orientation is Portrait");
                    // In portrait the warning view is turned so it reads upright and is shown only
                    // after 700 ms, so passing through portrait during a quick turn does not flash
                    // it. Capture is blocked at once.
                    rotationWarning.setRotation(270);
                    uiHandler.postDelayed(showWarningRunnable, 700);
                    disableCapture();
                    break;
                case LANDSCAPE:
                    CommonUtils.logDebug(logTag, "Orientation is Landscape");

                    // Landscape re-enables capture and removes any warning still pending from a
                    // brief portrait reading, then lays the controls out for this orientation.
                    enableCapture();

                    orientationMode = 1;
                    rotationWarning.setVisibility(View.GONE);
                    uiHandler.removeCallbacks(showWarningRunnable);
                    applyOrientationLayout(orientation);
                    break;
                case REVERSED_PORTRAIT:
                    CommonUtils.logDebug(logTag, "Orientation is Reversed_Portrait");
                    rotationWarning.setRotation(90);
                    uiHandler.postDelayed(showWarningRunnable, 700);
                    disableCapture();
                    break;
                case REVERSED_LANDSCAPE:
                    CommonUtils.logDebug(logTag, "Orientation is Reversed_landscape");

                    enableCapture();

                    orientationMode = 3;
                    rotationWarning.setVisibility(View.GONE);
                    uiHandler.removeCallbacks(showWarningRunnable);
                    applyOrientationLayout(orientation);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes only the idle-check and blink runnables from uiHandler. Delayed work posted on
     * separate Handler instances elsewhere in this class is not affected.
     */
    private void cancelPendingTasks() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(idleCheckRunnable);
            uiHandler.removeCallbacks(blinkRunnable);
        }
    }

    /**
     * Stops the endless alpha animation that blinkRunnable starts. Each recorder result message
     * calls this once the record button is visible again.
     */
    private void stopRecordBlink() {
        recordButton.clearAnimation();
    }

    private Runnable showWarningRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotationWarning != null) {
                rotationWarning.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Lays out the controls for one of the two landscape orientations. Most views rotate by 0 or
     * 180 degrees, while the back and edit buttons, the clip info and the strip are re-anchored to
     * opposite edges. Portrait values fall to the default branch, so their layout stays unchanged.
     */
    private void applyOrientationLayout(CameraCallback orientation) {
        switch (orientation) {
            case LANDSCAPE: {
                backButton.setRotation(0);
                editButton.setRotation(0);
                rightMenu.setRotation(0);
                rightSubMenu.setRotation(0);
                leftMenu.setRotation(0);
                totalClipInfo.setRotation(0);

                guideLayer.setRotation(0);
                countDownImage.setRotation(0);

                // A 180-degree rotation equals flipping both axes. The scaleY of -1 on the inner
                // area and the scaleX of -1 on its texts cancel that flip for the text, while the
                // surrounding guide area stays turned.
                if (firstGuide.getVisibility() == View.VISIBLE) {
                    firstGuideArea.setRotation(0);
                    firstGuideSubArea.setScaleY(1);
                    firstGuideSubButtonText.setScaleX(1);
                    firstGuideSubText.setScaleX(1);
                }
                if (firstGuideTextArea.getVisibility() == View.VISIBLE) {
                    firstGuideTextArea.setScaleY(1);
                    firstGuideText.setScaleX(1);
                }

                // Present only after a delete dialog has been built. Rotating it here keeps an
                // open dialog upright when the device turns.
                if (deleteDialogView != null) {
                    deleteDialogView.setRotation(0);
                }

                // In landscape the back button is 87x56 dp in the top-left corner and the edit
                // button 58x56 dp in the top-right. The reversed branch swaps these widths and
                // moves both buttons to the bottom corners.
                RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                backParams.width = (int) dpToPx(this, 87);
                backParams.height = (int) dpToPx(this, 56);
                // The params object is reused, so rules from the other orientation, such as
                // ALIGN_PARENT_BOTTOM, must be removed first. Otherwise they would stay active
                // next to the new ones.
                clearRules(backParams);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backButton.setLayoutParams(backParams);

                RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) editButton.getLayoutParams();
                editParams.width = (int) dpToPx(this, 58);
                editParams.height = (int) dpToPx(this, 56);
                clearRules(editParams);
                editParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                editParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                editButton.setLayoutParams(editParams);

                RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) totalClipInfo.getLayoutParams();
                clearRules(infoParams);
                // The clip info sits below the shutter here and above it in the reversed branch.
                // Its 6 dp gap moves from the top margin to the bottom margin to match.
                infoParams.addRule(RelativeLayout.BELOW, takePhotoButton.getId());
                infoParams.setMargins((int) dpToPx(this, 1), (int) dpToPx(this, 6), (int) dpToPx(this, 1), 0);
                totalClipInfo.setLayoutParams(infoParams);

                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) clipListWrapper.getLayoutParams();
                clearRules(listParams);
                listParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                clipListWrapper.setLayoutParams(listParams);

                if (secondGuide.getVisibility() == View.VISIBLE) {
                    // The guide's list area gets the very same params object as the strip wrapper.
                    // The first clip shown inside the guide therefore sits exactly where the strip
                    // is.
                    secondGuideListArea.setLayoutParams(listParams);
                    if (secondGuideListArea.getChildAt(0) != null) {
                        secondGuideListArea.getChildAt(0).setRotation(0);
                    }
                    secondGuideText.setRotation(0);
                }

                // Rotates thumbnails that already exist. addClipView applies the 180-degree
                // rotation itself to thumbnails added later while orientationMode is 3.
                for (int i = 0; i < clipListView.getChildCount(); i++) {
                    clipListView.getChildAt(i).setRotation(0);
                }
                break;
            }
            case REVERSED_LANDSCAPE:
                backButton.setRotation(180);
                editButton.setRotation(180);
                rightMenu.setRotation(180);
                rightSubMenu.setRotation(180);
                leftMenu.setRotation(180);
                totalClipInfo.setRotation(180);

                guideLayer.setRotation(180);
                countDownImage.setRotation(180);

                if (firstGuide.getVisibility() == View.VISIBLE) {
                    firstGuideArea.setRotation(180);
                    firstGuideSubArea.setScaleY(-1);
                    firstGuideSubButtonText.setScaleX(-1);
                    firstGuideSubText.setScaleX(-1);
                }
                if (firstGuideTextArea.getVisibility() == View.VISIBLE) {
                    firstGuideTextArea.setScaleY(-1);
                    firstGuideText.setScaleX(-1);
                }

                if (deleteDialogView != null) {
                    deleteDialogView.setRotation(180);
                }

                RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                backParams.width = (int) dpToPx(this, 58);
                backParams.height = (int) dpToPx(this, 56);
                clearRules(backParams);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                backButton.setLayoutParams(backParams);

                RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) editButton.getLayoutParams();
                editParams.width = (int) dpToPx(this, 87);
                editParams.height = (int) dpToPx(this, 56);
                clearRules(editParams);
                editParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                editParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                editButton.setLayoutParams(editParams);

                RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) totalClipInfo.getLayoutParams();
                clearRules(infoParams);
                infoParams.addRule(RelativeLayout.ABOVE, takePhotoButton.getId());
                infoParams.setMargins((int) dpToPx(this, 1), 0, (int) dpToPx(this, 1), (int) dpToPx(this, 6));
                totalClipInfo.setLayoutParams(infoParams);

                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) clipListWrapper.getLayoutParams();
                clearRules(listParams);
                listParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                listParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                listParams.topMargin = (int) dpToPx(this, 10);
                clipListWrapper.setLayoutParams(listParams);

                if (secondGuide.getVisibility() == View.VISIBLE) {
                    secondGuideListArea.setLayoutParams(listParams);
                    if (secondGuideListArea.getChildAt(0) != null) {
                        secondGuideListArea.getChildAt(0).setRotation(180);
                    }
                    secondGuideText.setRotation(180);
                }

                for (int i = 0; i < clipListView.getChildCount(); i++) {
                    clipListView.getChildAt(i).setRotation(180);
                }
                break;
            default:
                break;
        }
    }

    /**
     * getRules returns an array indexed by the rule verb constants. Calling removeRule for every
     * index from zero to its length therefore clears every rule on the params.
     */
    private void clearRules(RelativeLayout.LayoutParams params) {
        int[] rules = params.getRules();
        for (int i = 0; i < rules.length; i++) {
            params.removeRule(i);
        }
    }

    /**
     * Static and holding the activity weakly, so messages still queued after the activity goes
     * away do not keep it in memory. Once the activity has been collected, such messages are
     * dropped.
     */
    private static class CameraMessageHandler extends Handler {
        private final WeakReference<CameraActivity> activityRef;

        public CameraMessageHandler(CameraActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleRecorderMessage(msg);
            }
        }
    }

    /**
     * Dispatches on msg.what. Complete or max-duration adds a clip, countdown-done ends the
     * countdown display, elapsed-time updates the clock, error deletes the partial file, and
     * cancel restores the idle controls. Each recording case undoes what the shutter press hid and
     * disabled.
     */
    private void handleRecorderMessage(Message msg) {
        // Both events end a clip with a usable file, so they share one path. Reaching the maximum
        // duration also shows an alert first.
        if (CameraSettings.MSG_REC_COMPLETE == msg.what || CameraSettings.MSG_MAX_DURATION_REACHED == msg.what) {
            if (CameraSettings.MSG_MAX_DURATION_REACHED == msg.what) {
                CommonUtils.logDebug(logTag, "MSG_MAX_DURATION_REACHED");
                DialogHelper.showAlert(CameraActivity.this, "", getString(R.string.camera_over_5mins), "", null);
            } else
                CommonUtils.logDebug(logTag, "MSG_REC_COMPLETE");

            clipListWrapper.setVisibility(View.VISIBLE);
            isRecording = false;
            recordPauseButton.setVisibility(View.GONE);
            orientationDetector.enable();
            // Shows the number of the clip that just ended, because clipCount has not yet been
            // incremented. onClipRecorded below then replaces it with the next number.
            clipNumberText.setText("#" + String.format("%02d", clipCount));

            backButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            guideLayer.setVisibility(View.VISIBLE);

            if (clips == null) {
                clips = new ArrayList<RecordedVideoInfo>();
            }

            // The strip was collapsed when recording started. It is expanded before the new
            // thumbnail is added, so the new view joins an expanded row.
            if (clips.size() != 0 && !clipListExpanded) {
                expandClipList();
            }

            String path = msg.getData().getString("path");

            // The clip length in milliseconds comes from the saved file's own metadata rather than
            // from the recorder's elapsed-time messages. Totals and thumbnail labels therefore
            // match the real file.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, Uri.parse(path));
            long clipTime = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Totals are updated before the clip is appended. The new thumbnail is then built at
            // index size - 1, which gives it its number and its tag.
            onClipRecorded(clipTime);
            clips.add(new RecordedVideoInfo(path, clipTime));

            addClipView(clips.get(clips.size() - 1), clips.size() - 1);


            // The gallery copy runs in the background. Its path is appended to externalClips even
            // if the copy fails, so both lists stay aligned.
            CopyToGalleryTask task = new CopyToGalleryTask();
            task.execute(path);

            // Delayed 600 ms so the new thumbnail has been laid out and the strip has its final
            // width before scrolling to the right end.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clipListScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 600);

            stopRecordBlink();

        } else if (CameraSettings.MSG_COUNTDOWN_DONE == msg.what) {

            // onFinish is called directly so the countdown image hides at once. cancel then stops
            // any further ticks or a second onFinish from the timer itself.
            countDownTimer.onFinish();
            countDownTimer.cancel();

            elapsedTimerText.setText("" + msg.obj);

        } else if (CameraSettings.MSG_ELAPSED_TIME == msg.what) {
            // The bundle carries milliseconds. For 125000 ms: 125 s gives 2 minutes and 5 seconds,
            // shown as "02:05". Minutes wrap at 60, so one hour reads "00:00" again.
            long seconds = msg.getData().getLong("time") / 1000;
            elapsedTimerText.setText(String.format("%02d", (seconds / 60) % 60) + ":" + String.format("%02d", seconds % 60));

        } else if (CameraSettings.MSG_REC_ERROR == msg.what) {
            CommonUtils.logError(logTag, "MSG_REC_ERROR");
            CommonUtils.logError(logTag, msg.getData().getString("msg"));

            // The recorder's partial output, if it reports one, is deleted so it never appears as
            // a clip.
            String path = msg.getData().getString("file");

            if (path != null) {
                new File(path).delete();
            }

            CommonUtils.logError(logTag, "Can't record the video, because other application is using audio source.");



            isRecording = false;

            backButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            orientationDetector.enable();
            // Unlike the completion path, the error path sets capture back on explicitly, together
            // with resetting the controls and the orientation detector.
            enableCapture();

            recordButton.setVisibility(View.VISIBLE);
            guideLayer.setVisibility(View.VISIBLE);
            recordPauseButton.setVisibility(View.GONE);
            clipListWrapper.setVisibility(View.VISIBLE);
            stopRecordBlink();
        } else if (CameraSettings.MSG_REC_CANCELED == msg.what) {

            clipListWrapper.setVisibility(View.VISIBLE);
            isRecording = false;

            orientationDetector.enable();

            // A cancel can arrive during the countdown, so the countdown image is hidden the same
            // way as on countdown-done. The null check covers a cancel that arrives before any
            // countdown was ever created.
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }

            recordButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            guideLayer.setVisibility(View.VISIBLE);
            recordPauseButton.setVisibility(View.GONE);
            stopRecordBlink();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bindViews needs the inflated layout, and it creates the preview and wires
        // every control before the window flags and the orientation detector are set up.
        super.onCreate(savedInstanceState);
        System.gc();
        CommonUtils.logDebug(logTag, "onCreate()");
        setContentView(R.layout.activity_camera);
        System.gc();
        context = this;
        bindViews();
        setupWindowFlags();

        CommonUtils.logDebug(logTag, "orientation : " + getResources().getConfiguration().orientation);

        // captureEnabled is static and may still hold a value from an earlier instance. Setting it
        // here gives a screen that starts in landscape a working shutter before any orientation
        // callback arrives.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            CameraActivity.enableCapture();

        // Created with this activity as its listener and enabled at once. onResume enables it
        // again and onPause disables it.
        orientationDetector = new OrientationDetector(this, 3, this);
        orientationDetector.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.logDebug(logTag, "onResume");

        // cameraPreview is created in bindViews, so after onCreate it exists. The check only
        // protects against a resume arriving without it.
        if (cameraPreview != null) {
            cameraPreview.onResume();
        }

        if (orientationDetector != null) {
            orientationDetector.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = false;

        // isInteractive exists from API 20. Older releases use isScreenOn. The result is only
        // logged.
        if (Build.VERSION.SDK_INT >= 20)
            isScreenOn = powerManager.isInteractive();
        else
            isScreenOn = powerManager.isScreenOn();

        if (isScreenOn)
            CommonUtils.logDebug(logTag, "Screen is On");
        else
            CommonUtils.logDebug(logTag, "Screen is Off");

        CommonUtils.logDebug(logTag, "onPause");

        if (cameraPreview != null) {
            cameraPreview.onPause2();
        }

        if (orientationDetector != null) {
            orientationDetector.disable();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the idle polling loop and any pending blink, so neither runs against a destroyed
        // activity.
        cancelPendingTasks();
        CommonUtils.logDebug(logTag, "onDestroy()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.logDebug(logTag, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.logDebug(logTag, "onStop()");
    }

    /**
     * Finds every view, then shows the stored grid, quality and timer states on their icons. It
     * creates the camera preview, wires each control's listener and starts the idle check. Finally
     * it either starts the first-run guide or restores the persisted control states.
     */
    private void bindViews() {
        leftMenu = (RelativeLayout) findViewById(R.id.camera_left_menu);
        backButton = (ImageView) findViewById(R.id.back_btn);
        switchCameraButton = (ImageView) findViewById(R.id.switch_camera_btn);
        takePhotoButton = (RelativeLayout) findViewById(R.id.take_photo);
        recordButton = (ImageView) findViewById(R.id.take_photo_record);
        recordPauseButton = (ImageView) findViewById(R.id.take_photo_record_pause);
        totalClipInfo = (LinearLayout) findViewById(R.id.total_clip_info);
        clipNumberText = (TextView) findViewById(R.id.clip_number);
        elapsedTimerText = (TextView) findViewById(R.id.total_elapsed_timer);
        guideLineLayer = (FrameLayout) findViewById(R.id.guide_line_layer);
        guideLayer = (SimpleDraweeView) findViewById(R.id.guide_layer);
        rightMenu = (LinearLayout) findViewById(R.id.camera_right_menu);
        editButton = (TextView) findViewById(R.id.edit_btn);
        flashButton = (ImageView) findViewById(R.id.flash_btn);
        timerButton = (ImageView) findViewById(R.id.timer_btn);
        qualityButton = (ImageView) findViewById(R.id.quality_btn);
        guideButton = (ImageView) findViewById(R.id.guide_btn);
        rightSubMenu = (LinearLayout) findViewById(R.id.camera_right_sub_menu);
        guideNone = (RelativeLayout) findViewById(R.id.guide_none);
        guideNoneImage = (ImageView) findViewById(R.id.guide_none_img);
        guideNoneText = (TextView) findViewById(R.id.guide_none_txt);
        guideHand = (RelativeLayout) findViewById(R.id.guide_hand);
        guideHandImage = (ImageView) findViewById(R.id.guide_hand_img);
        guideHandText = (TextView) findViewById(R.id.guide_hand_txt);
        guideFace = (RelativeLayout) findViewById(R.id.guide_face);
        guideFaceImage = (ImageView) findViewById(R.id.guide_face_img);
        guideFaceText = (TextView) findViewById(R.id.guide_face_txt);
        guideHalf = (RelativeLayout) findViewById(R.id.guide_half);
        guideHalfImage = (ImageView) findViewById(R.id.guide_half_img);
        guideHalfText = (TextView) findViewById(R.id.guide_half_txt);
        guideGrid = (RelativeLayout) findViewById(R.id.guide_grid);
        guideGridImage = (ImageView) findViewById(R.id.guide_grid_img);
        guideGridText = (TextView) findViewById(R.id.guide_grid_txt);

        firstGuide = (RelativeLayout) findViewById(R.id.camera_first_guide1);
        firstGuideArea = (LinearLayout) findViewById(R.id.camera_first_guide1_area);
        firstGuideButton = (ImageView) findViewById(R.id.camera_first_guide1_btn);
        firstGuideTextArea = (LinearLayout) findViewById(R.id.camera_first_guide1_text_area);
        firstGuideText = (TextView) findViewById(R.id.camera_first_guide1_text);
        firstGuideSubButton = (RelativeLayout) findViewById(R.id.camera_first_guide1_sub_btn);
        firstGuideSubArea = (LinearLayout) findViewById(R.id.camera_first_guide1_sub_area);
        firstGuideSubText = (TextView) findViewById(R.id.camera_first_guide1_sub_text);
        firstGuideSubButtonText = (TextView) findViewById(R.id.camera_first_guide1_sub_btn_txt);

        secondGuide = (RelativeLayout) findViewById(R.id.camera_first_guide2);
        secondGuideListArea = (LinearLayout) findViewById(R.id.camera_first_guide2_list_area);
        secondGuideText = (TextView) findViewById(R.id.camera_first_guide2_text);

        countDownImage = (ImageView) findViewById(R.id.count_down_img);

        clipListWrapper = (RelativeLayout) findViewById(R.id.clip_list_wrapper);
        clipListScrollView = (HorizontalScrollView) findViewById(R.id.clip_list_scrollview);
        clipListView = (LinearLayout) findViewById(R.id.clip_list_view);
        clipCollapseButton = (ImageView) findViewById(R.id.clip_collapse_btn);

        rotationWarning = (SimpleDraweeView) findViewById(R.id.rotation_warning);
        // Loads an animated drawable into the warning view now. onOrientationChanged then only
        // toggles its rotation and visibility.
        PublicFunction.loadResourceImage(rotationWarning, R.drawable.camera_ani);

        if (CameraSettings.isGridEnabled()) {
            guideLineLayer.setVisibility(View.VISIBLE);
            guideGridImage.setImageResource(R.drawable.btn_camera_grid_s);
            guideGridText.setTextColor(getResources().getColor(R.color.color_color13));
        } else {
            guideLineLayer.setVisibility(View.GONE);
            guideGridImage.setImageResource(R.drawable.btn_camera_grid);
            guideGridText.setTextColor(getResources().getColor(R.color.color_color01));
        }

        // The stored quality string maps to a CameraSettings code: "720" becomes 5 and "1080"
        // becomes 6. Any other stored value keeps whatever quality CameraSettings already holds.
        if ("720".equals(AppConfig.getInstance().getCameraQuality())) {
            CameraSettings.setQuality(5);
        } else if ("1080".equals(AppConfig.getInstance().getCameraQuality())) {
            CameraSettings.setQuality(6);
        }

        // Any quality other than 5, including 6, shows the FHD icon.
        if (CameraSettings.getQuality() == 5) {
            qualityButton.setImageResource(R.drawable.btn_hd);
        } else {
            qualityButton.setImageResource(R.drawable.btn_fhd);
        }

        if (CameraSettings.getTimer() == 0) {
            timerButton.setImageResource(R.drawable.btn_time_off);
        } else if (CameraSettings.getTimer() == 3) {
            timerButton.setImageResource(R.drawable.btn_time_3);
        } else if (CameraSettings.getTimer() == 5) {
            timerButton.setImageResource(R.drawable.btn_time_5);
        } else if (CameraSettings.getTimer() == 10) {
            timerButton.setImageResource(R.drawable.btn_time_10);
        }

        takePhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses are ignored while capture is blocked in portrait. The same control stops
                // an active recording, and because isRecording is set first, a press during the
                // countdown also stops.
                if (captureEnabled) {
                    if (!isRecording) {
                        isRecording = true;

                        AnalyticsTracker.getInstance().sendEvent(context, "camera", "button_press", "camera_take");

                        // Shows the first countdown frame before any tick arrives. Timer 3 uses
                        // index 2, timer 5 index 4 and timer 10 index 9, the frame for that many
                        // seconds.
                        if (CameraSettings.getTimer() != 0) {
                            if (CameraSettings.getTimer() == 3) {
                                countDownImage.setImageResource(countdownImageIds[2]);
                            } else if (CameraSettings.getTimer() == 5) {
                                countDownImage.setImageResource(countdownImageIds[4]);
                            } else if (CameraSettings.getTimer() == 10) {
                                countDownImage.setImageResource(countdownImageIds[9]);
                            }
                            countDownImage.setVisibility(View.VISIBLE);
                        }

                        // Runs one second longer than the timer with one-second ticks. For timer 3
                        // it lasts 4000 ms, the first tick reports just under 4000 ms, and integer
                        // division yields 3, then 2 and 1. A reading that rounds down to 0 returns
                        // early.
                        countDownTimer = new CountDownTimer((CameraSettings.getTimer() + 1) * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int readableSecond = (int) (millisUntilFinished) / 1000;
                                if (readableSecond == 0) return;
                                // Counts how many seconds have passed. With timer 5, a reading of
                                // 5 gives 0 and a reading of 3 gives 2.
                                int translateCount = CameraSettings.getTimer() - readableSecond;

                                float currentScaleX = countDownImage.getScaleX();

                                float countScale = 0.05f;

                                if (readableSecond == 9) {
                                    currentScaleX -= (countScale * 2);
                                } else if (readableSecond < CameraSettings.getTimer()) {
                                    currentScaleX -= countScale;
                                }



                                // readableSecond lies between 1 and the timer value, at most 10,
                                // so readableSecond - 1 stays within the ten frames.
                                countDownImage.setImageResource(countdownImageIds[readableSecond - 1]);

                                // Splits the distance from screen centre to 120 dp left of it into
                                // timer - 1 equal steps. On a 1920 px wide screen at density 3
                                // with timer 5: (960 - 360) / 4 gives 150 px per second.
                                float transition = (int) ((getScreenWidth(context) / 2) - dpToPx(context,
                                        120)) / (CameraSettings.getTimer() - 1);




                                countDownImage.clearAnimation();
                                // Three 333 ms passes, fading out, in and out again, fill roughly
                                // the one-second tick before the next frame replaces it.
                                Animation blinkAni = new AlphaAnimation(1, 0);
                                blinkAni.setDuration(333);
                                blinkAni.setInterpolator(new LinearInterpolator());
                                blinkAni.setRepeatCount(2);
                                blinkAni.setRepeatMode(Animation.REVERSE);
                                countDownImage.startAnimation(blinkAni);

                                // Moves the image left by one step per elapsed second, so it
                                // travels toward the left as the count runs down.
                                countDownImage.setTranslationX(-(translateCount * transition));

                            }

                            @Override
                            public void onFinish() {
                                countDownImage.setVisibility(View.GONE);
                                countDownImage.clearAnimation();
                                countDownImage.animate().cancel();
                                countDownImage.setTranslationX(0.0f);
                            }
                        }.start();

                        // Recording is requested right after the countdown is set up. The preview
                        // reports progress back through messageHandler.
                        if (cameraPreview != null) {
                            cameraPreview.recordVideo();
                        }

                        totalClipInfo.setBackgroundResource(R.drawable.cam_bg_time_bar);
                        elapsedTimerText.setText("00:00");

                        recordPauseButton.setVisibility(View.VISIBLE);
                        orientationDetector.disable();

                        // Delayed by the timer length, so the record button starts blinking when
                        // the countdown ends. With timer 0 it starts at once.
                        uiHandler.postDelayed(blinkRunnable, CameraSettings.getTimer() * 1000);

                        // Hides the clip strip 500 ms later, but only if recording is still going
                        // by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isRecording) {
                                    clipListWrapper.setVisibility(View.GONE);
                                }
                            }
                        }, 500);

                        if (menusShown) {
                            hideMenus();
                        }

                        backButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.INVISIBLE);
                        guideLayer.setVisibility(View.INVISIBLE);

                        if (clipListExpanded) {
                            collapseClipList();
                        }

                    } else {
                        if (cameraPreview != null) {
                            cameraPreview.stopVideo2();
                        }
                    }
                }
            }
        });

        // Built in code and handed the message handler before it is attached to the preview
        // container, so every recorder message has somewhere to go.
        cameraPreview = new CameraPreview(context);
        cameraPreview.setMsgHandler(messageHandler);
        ((ViewGroup) findViewById(R.id.preview)).addView(cameraPreview);

        switchCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();
                // The facing is read back after switching. The flash control is shown for the back
                // camera and hidden for the front one, and the facing is persisted.
                cameraPreview.switchCamera2();

                if (cameraPreview.getCurrentFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    flashButton.setVisibility(View.VISIBLE);
                    AppConfig.getInstance().setCameraFacing("back");
                } else if (cameraPreview.getCurrentFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    flashButton.setVisibility(View.INVISIBLE);
                    AppConfig.getInstance().setCameraFacing("front");
                }
            }
        });

        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();
                // Toggles between off and torch. A flash mode set to anything else matches neither
                // branch and stays unchanged.
                if (CameraSettings.getFlashMode().equalsIgnoreCase(Parameters.FLASH_MODE_OFF)) {
                    CommonUtils.logDebug(logTag, "Set flash mode torch");
                    CameraSettings.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    flashButton.setImageResource(R.drawable.btn_camera_flash_03);
                    AppConfig.getInstance().setCameraFlash(true);
                } else if (CameraSettings.getFlashMode().equalsIgnoreCase(Parameters.FLASH_MODE_TORCH)) {
                    CommonUtils.logDebug(logTag, "Set flash mode off");
                    CameraSettings.setFlashMode(Parameters.FLASH_MODE_OFF);
                    flashButton.setImageResource(R.drawable.btn_camera_flash_01);
                    AppConfig.getInstance().setCameraFlash(false);
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as onBackPressed: pending runnables are removed and the warning
                // view is released before finishing.
                cancelPendingTasks();

                if (rotationWarning != null) {
                    rotationWarning.setBackground(null);
                    rotationWarning = null;
                }

                CameraActivity.this.finish();
            }
        });

        timerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                // Cycles 0 → 3 → 5 → 10 → 0 seconds, storing each value in CameraSettings and in
                // AppConfig as a string. A value outside this cycle is left as it is.
                if (CameraSettings.getTimer() == 0) {
                    CameraSettings.setTimer(3);
                    AppConfig.getInstance().setCameraTimer("3");
                    timerButton.setImageResource(R.drawable.btn_time_3);
                } else if (CameraSettings.getTimer() == 3) {
                    CameraSettings.setTimer(5);
                    AppConfig.getInstance().setCameraTimer("5");
                    timerButton.setImageResource(R.drawable.btn_time_5);
                } else if (CameraSettings.getTimer() == 5) {
                    CameraSettings.setTimer(10);
                    AppConfig.getInstance().setCameraTimer("10");
                    timerButton.setImageResource(R.drawable.btn_time_10);
                } else if (CameraSettings.getTimer() == 10) {
                    CameraSettings.setTimer(0);
                    AppConfig.getInstance().setCameraTimer("0");
                    timerButton.setImageResource(R.drawable.btn_time_off);
                }
            }
        });

        qualityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                // Switches between codes 5 and 6 through the preview itself rather than through
                // CameraSettings. The stored string changes to "1080" or "720" to match.
                if (CameraSettings.getQuality() == 5) {
                    cameraPreview.setCameraQuality(6);
                    qualityButton.setImageResource(R.drawable.btn_fhd);

                    AppConfig.getInstance().setCameraQuality("1080");
                } else if (CameraSettings.getQuality() == 6) {
                    cameraPreview.setCameraQuality(5);
                    qualityButton.setImageResource(R.drawable.btn_hd);

                    AppConfig.getInstance().setCameraQuality("720");
                }
            }
        });

        guideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();
                // Ignored while hideMenus is animating, so the sub-menu animation and the
                // side-menu slide do not run at the same time.
                if (!menusAnimating) {
                    if (menuExpanded) {
                        Animation ani = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightSubMenu
                                        .getLayoutParams();

                                // Collapsing slides the sub-menu off its right edge: the margin
                                // goes from 0 to minus its width while alpha fades to 0. With a
                                // 300 px width, the margin is -150 at the halfway point.
                                params.rightMargin = (int) (1 * params.width * -1 * interpolatedTime);
                                rightSubMenu.setLayoutParams(params);
                                rightSubMenu.setAlpha(1.0f - interpolatedTime);

                            }
                        };
                        ani.setDuration(300);
                        rightSubMenu.startAnimation(ani);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Flipped and hidden only after the 300 ms animation. A tap during
                                // the animation therefore still sees the old state.
                                menuExpanded = !menuExpanded;

                                rightSubMenu.setVisibility(View.GONE);
                            }
                        }, 300);

                    } else {
                        Animation ani = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightSubMenu
                                        .getLayoutParams();
                                // Expanding scales the current margin by (1 - t) each frame,
                                // starting from the negative margin left by collapsing. It reaches
                                // 0 at t = 1, at which point the sub-menu sits flush against the
                                // edge.
                                int preMargin = params.rightMargin;
                                params.rightMargin = (int) (preMargin - 1 * preMargin * interpolatedTime);

                                rightSubMenu.setLayoutParams(params);
                                rightSubMenu.setAlpha(interpolatedTime);
                                firstGuideSubArea.setAlpha(interpolatedTime);
                            }
                        };
                        ani.setDuration(300);
                        rightSubMenu.startAnimation(ani);

                        // Made visible before its animation frames run so they are drawn. The
                        // guide's sub area replaces its text area while the menu opens.
                        rightSubMenu.setVisibility(View.VISIBLE);
                        firstGuideSubArea.setVisibility(View.VISIBLE);
                        firstGuideTextArea.setVisibility(View.GONE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                menuExpanded = !menuExpanded;
                            }
                        }, 300);
                    }
                }
            }
        });

        // Each guide option highlights itself, resets the other four to their plain icons and
        // colours, sets the overlay, copies its icon to the guide button and persists its name in
        // AppConfig.
        guideNone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                guideNoneImage.setImageResource(R.drawable.btn_camera_none_s);
                guideNoneText.setTextColor(getResources().getColor(R.color.color_color13));

                guideHandImage.setImageResource(R.drawable.btn_camera_hand);
                guideHandText.setTextColor(getResources().getColor(R.color.color_color01));

                guideFaceImage.setImageResource(R.drawable.btn_camera_face);
                guideFaceText.setTextColor(getResources().getColor(R.color.color_color01));

                guideHalfImage.setImageResource(R.drawable.btn_camera_half);
                guideHalfText.setTextColor(getResources().getColor(R.color.color_color01));

                guideGridImage.setImageResource(R.drawable.btn_camera_grid);
                guideGridText.setTextColor(getResources().getColor(R.color.color_color01));

                guideLayer.setImageURI(Uri.parse(""));
                guideLineLayer.setVisibility(View.GONE);
                guideButton.setImageResource(R.drawable.btn_camera_none_s);

                AppConfig.getInstance().setCameraGuide("none");
            }
        });

        guideHand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                guideNoneImage.setImageResource(R.drawable.btn_camera_none);
                guideNoneText.setTextColor(getResources().getColor(R.color.color_color01));

                guideHandImage.setImageResource(R.drawable.btn_camera_hand_s);
                guideHandText.setTextColor(getResources().getColor(R.color.color_color13));

                guideFaceImage.setImageResource(R.drawable.btn_camera_face);
                guideFaceText.setTextColor(getResources().getColor(R.color.color_color01));

                guideHalfImage.setImageResource(R.drawable.btn_camera_half);
                guideHalfText.setTextColor(getResources().getColor(R.color.color_color01));

                guideGridImage.setImageResource(R.drawable.btn_camera_grid);
                guideGridText.setTextColor(getResources().getColor(R.color.color_color01));

                // The hand, face and half options show a drawable overlay and hide the grid lines.
                // The grid option instead shows the line layer and clears the overlay image.
                setGuideImage(R.drawable.bg_camera_hand);
                guideLineLayer.setVisibility(View.GONE);
                guideButton.setImageResource(R.drawable.btn_camera_hand_s);

                AppConfig.getInstance().setCameraGuide("hand");
            }
        });

        guideFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                guideNoneImage.setImageResource(R.drawable.btn_camera_none);
                guideNoneText.setTextColor(getResources().getColor(R.color.color_color01));

                guideHandImage.setImageResource(R.drawable.btn_camera_hand);
                guideHandText.setTextColor(getResources().getColor(R.color.color_color01));

                guideFaceImage.setImageResource(R.drawable.btn_camera_face_s);
                guideFaceText.setTextColor(getResources().getColor(R.color.color_color13));

                guideHalfImage.setImageResource(R.drawable.btn_camera_half);
                guideHalfText.setTextColor(getResources().getColor(R.color.color_color01));

                guideGridImage.setImageResource(R.drawable.btn_camera_grid);
                guideGridText.setTextColor(getResources().getColor(R.color.color_color01));

                setGuideImage(R.drawable.bg_camera_face);
                guideLineLayer.setVisibility(View.GONE);
                guideButton.setImageResource(R.drawable.btn_camera_face_s);

                AppConfig.getInstance().setCameraGuide("face");
            }
        });

        guideHalf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                guideNoneImage.setImageResource(R.drawable.btn_camera_none);
                guideNoneText.setTextColor(getResources().getColor(R.color.color_color01));

                guideHandImage.setImageResource(R.drawable.btn_camera_hand);
                guideHandText.setTextColor(getResources().getColor(R.color.color_color01));

                guideFaceImage.setImageResource(R.drawable.btn_camera_face);
                guideFaceText.setTextColor(getResources().getColor(R.color.color_color01));

                guideHalfImage.setImageResource(R.drawable.btn_camera_half_s);
                guideHalfText.setTextColor(getResources().getColor(R.color.color_color13));

                guideGridImage.setImageResource(R.drawable.btn_camera_grid);
                guideGridText.setTextColor(getResources().getColor(R.color.color_color01));

                setGuideImage(R.drawable.bg_camera_half);

                guideLineLayer.setVisibility(View.GONE);
                guideButton.setImageResource(R.drawable.btn_camera_half_s);

                AppConfig.getInstance().setCameraGuide("half");
            }
        });

        guideGrid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTouchTime = SystemClock.elapsedRealtime();

                guideNoneImage.setImageResource(R.drawable.btn_camera_none);
                guideNoneText.setTextColor(getResources().getColor(R.color.color_color01));

                guideHandImage.setImageResource(R.drawable.btn_camera_hand);
                guideHandText.setTextColor(getResources().getColor(R.color.color_color01));

                guideFaceImage.setImageResource(R.drawable.btn_camera_face);
                guideFaceText.setTextColor(getResources().getColor(R.color.color_color01));

                guideHalfImage.setImageResource(R.drawable.btn_camera_half);
                guideHalfText.setTextColor(getResources().getColor(R.color.color_color01));

                guideGridImage.setImageResource(R.drawable.btn_camera_grid_s);
                guideGridText.setTextColor(getResources().getColor(R.color.color_color13));

                guideLayer.setImageURI(Uri.parse(""));
                guideLineLayer.setVisibility(View.VISIBLE);
                guideButton.setImageResource(R.drawable.btn_camera_grid_s);

                AppConfig.getInstance().setCameraGuide("grid");
            }
        });

        // A single shared listener gives every control the same press dimming and refreshes the
        // idle timer on each touch.
        editButton.setOnTouchListener(touchAlphaListener);
        switchCameraButton.setOnTouchListener(touchAlphaListener);
        takePhotoButton.setOnTouchListener(touchAlphaListener);
        clipCollapseButton.setOnTouchListener(touchAlphaListener);

        backButton.setOnTouchListener(touchAlphaListener);
        flashButton.setOnTouchListener(touchAlphaListener);
        timerButton.setOnTouchListener(touchAlphaListener);
        qualityButton.setOnTouchListener(touchAlphaListener);
        guideButton.setOnTouchListener(touchAlphaListener);

        guideNone.setOnTouchListener(touchAlphaListener);
        guideHand.setOnTouchListener(touchAlphaListener);
        guideFace.setOnTouchListener(touchAlphaListener);
        guideHalf.setOnTouchListener(touchAlphaListener);
        guideGrid.setOnTouchListener(touchAlphaListener);

        // Arms the idle check at start-up, so untouched menus hide about five seconds after the
        // screen opens.
        lastTouchTime = SystemClock.elapsedRealtime();
        uiHandler.post(idleCheckRunnable);

        // Touching empty screen area toggles the side menus when not recording and restarts the
        // idle check. Returning false lets the touch continue to any other handlers.
        findViewById(android.R.id.content).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isRecording) {
                    lastTouchTime = SystemClock.elapsedRealtime();
                    uiHandler.post(idleCheckRunnable);

                    if (menusShown) {
                        hideMenus();
                    } else {
                        showMenus();
                    }
                }

                return false;
            }
        });

        clipCollapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseClipList();
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while no clip exists. A storage shortage stops the flow with an
                // alert before the clip limits are checked.
                if (clips != null && clips.size() != 0) {
                    if (!CommonUtils.hasEnoughFreeSpace()) {
                        String message = getResources().getString(R.string.editing_noti_lack_of_available_capacity);

                        DialogHelper.showAlert(CameraActivity.this,
                                CameraActivity.this.getString(R.string.alert_title), message,
                                CameraActivity.this.getResources().getString(R.string.alert_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        return;
                    }

                    ArrayList<String> videoPaths = new ArrayList<String>();

                    for (int i = 0; i < clips.size(); i++) {
                        videoPaths.add(clips.get(i).getPath());
                    }

                    // Checks all clip paths together. Each of the four listed non-zero results
                    // shows its own alert and stays on this screen. Only 0 continues to the
                    // editor, and any other value does nothing.
                    int checkVideoFormat = VideoFormatChecker.checkLimits(videoPaths);


                    if (checkVideoFormat == 1008) {
                        String message = getResources().getString(R.string.editing_noti_video_time_over);

                        DialogHelper.showAlert(CameraActivity.this, CameraActivity.this.getString(R.string.alert_title),
                                message, CameraActivity.this.getResources().getString(R.string.alert_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else if (checkVideoFormat == 1009) {
                        String message = getResources().getString(R.string.editing_noti_video_capa_over);

                        DialogHelper.showAlert(CameraActivity.this, CameraActivity.this.getString(R.string.alert_title),
                                message, CameraActivity.this.getResources().getString(R.string.alert_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else if (checkVideoFormat == 1010) {
                        String message = getResources().getString(R.string.editing_noti_video_time_lack);

                        DialogHelper.showAlert(CameraActivity.this, CameraActivity.this.getString(R.string.alert_title),
                                message, CameraActivity.this.getResources().getString(R.string.alert_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else if (checkVideoFormat == 1011) {
                        String message = getResources().getString(R.string.editing_noti_video_capa_lack);

                        DialogHelper.showAlert(CameraActivity.this, CameraActivity.this.getString(R.string.alert_title),
                                message, CameraActivity.this.getResources().getString(R.string.alert_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else if (checkVideoFormat == 0) {
                        VideoProject project = EditProjectProvider.createProject(CameraActivity.this);
                        project.videos = clips;

                        AnalyticsTracker.getInstance().sendEvent(context, "camera", "button_press", "camera_edit");

                        // The project reaches the editor through a static field rather than the
                        // Intent. It must be set before startActivity, and this screen then
                        // finishes.
                        EditingActivity.currentProject = project;

                        cancelPendingTasks();
                        AnalyticsEvents.logCreateCamera("Edit");

                        Intent intent = new Intent(CameraActivity.this, EditingActivity.class);
                        startActivity(intent);

                        finish();
                    }
                }
            }
        });

        // Setting even a null listener marks the view clickable. The guide overlay therefore
        // consumes touches instead of passing them to the controls beneath it.
        firstGuide.setOnClickListener(null);

        firstGuideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the guide sub-menu by simulating a tap on the guide button, unless it is
                // already open. The explanatory text and this button then disappear.
                if (rightSubMenu.getVisibility() != View.VISIBLE) {
                    guideButton.performClick();
                }

                if (firstGuideTextArea.getVisibility() == View.VISIBLE) {
                    firstGuideTextArea.setVisibility(View.GONE);
                }

                if (firstGuideButton.getVisibility() == View.VISIBLE) {
                    firstGuideButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        firstGuideSubButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the half guide through its own click handler, so it is highlighted and
                // persisted like a manual choice, and then closes the first-run guide.
                guideHalf.performClick();
                firstGuide.setVisibility(View.GONE);

                hideMenus();
            }
        });

        // On first run the side menus start shifted off-screen by their own width. One second
        // later showMenus slides them in from those margins to 0, and the guide area appears with
        // them.
        if (AppConfig.getInstance().isCameraFirst()) {
            firstGuide.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftMenu.getLayoutParams();
            params.leftMargin = 1 * params.width * -1;
            leftMenu.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) rightMenu.getLayoutParams();
            params.rightMargin = 1 * params.width * -1;
            rightMenu.setLayoutParams(params);

            menusShown = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMenus();

                    firstGuideArea.setVisibility(View.VISIBLE);
                    firstGuideTextArea.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } else {
            firstGuide.setVisibility(View.GONE);
        }

        guideButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press turns the first-run guide back on. It appears at the next creation
                // of this screen. Returning false leaves the press unconsumed.
                AppConfig.getInstance().setCameraFirst(true);
                return false;
            }
        });

        // First run shows the half guide on the guide button and deselects the none option.
        // Otherwise every control is restored from the persisted settings.
        if (AppConfig.getInstance().isCameraFirst()) {
            guideButton.setImageResource(R.drawable.btn_camera_half_s);

            guideNoneImage.setImageResource(R.drawable.btn_camera_none);
            guideNoneText.setTextColor(getResources().getColor(R.color.color_color01));
        } else {
            restoreControlStates();
        }
    }

    /**
     * Builds a res-scheme URI whose path is the numeric drawable id, so the drawee view loads a
     * local resource through its normal URI pipeline.
     */
    private void setGuideImage(int resource) {
        android.net.Uri imageUri = new android.net.Uri.Builder().scheme("res")
                .path(String.valueOf(resource)).build();

        guideLayer.setImageURI(imageUri);
    }

    /**
     * Keeps the screen on, lets the camera show over the lock screen, forces full brightness for
     * this window and dims the system bars.
     */
    private void setupWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layoutParams);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        CommonUtils.logDebug(logTag, "onWindowFocusChanged() focused : " + focused);

        if (focused) {
            hideNavigationBar();
        }
    }

    /**
     * Adds the hide-navigation, fullscreen and sticky-immersive flags onto the current visibility
     * flags. Each is gated by the API level where it first exists.
     */
    private void hideNavigationBar() {
        CommonUtils.logDebug(logTag, "hideNavigationBar() called");

        decorView = getWindow().getDecorView();
        systemUiFlags = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(systemUiFlags);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CommonUtils.logDebug(logTag, "onConfigurationChanged()");

    }

    public static void enableCapture() {
        captureEnabled = true;
    }

    public static void disableCapture() {
        captureEnabled = false;
    }

    /**
     * Keeps the counter and the total in step with one added clip, then refreshes both labels.
     */
    public void onClipRecorded(long clipTime) {
        clipCount++;
        totalDurationMs += clipTime;

        updateTimerText();
    }

    public void onClipRemoved(long clipTime) {
        clipCount--;
        totalDurationMs -= clipTime;

        updateTimerText();
    }

    /**
     * For 3725000 ms: 3725 s gives 62 minutes, which wrap to 02, and 5 seconds, so the label reads
     * "02:05". The clip label shows clipCount padded to two digits.
     */
    public void updateTimerText() {
        long totalSeconds = totalDurationMs / 1000;
        int seconds = (int) (totalSeconds % 60);

        long minutes = totalSeconds / 60;
        int minutes2 = (int) (minutes % 60);

        elapsedTimerText.setText(String.format("%02d", minutes2) + ":" + String.format("%02d", seconds));
        clipNumberText.setText("#" + String.format("%02d", clipCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The preview screen returns both lists, possibly changed. They replace the local ones,
        // thumbnails are refreshed, and the strip is rebuilt so views, numbers and totals match
        // again.
        if (requestCode == CameraSettings.REQUEST_CODE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                clips = data.getParcelableArrayListExtra("videos");


                externalClips = data.getStringArrayListExtra("external_videos");

                for (int i = 0; i < clips.size(); i++) {
                    clips.get(i).refreshThumbnail();
                }

                rebuildClipViews();
            }
        }
    }

    /**
     * Rebuilds the totals from the list instead of adjusting them, which keeps them right after
     * edits elsewhere. The duration is summed over every clip.
     */
    private void recalculateTotals() {
        totalDurationMs = 0;
        clipCount = clips.size() + 1;

        if (clips != null && clips.size() > 0) {
            for (int i = 0; i < clips.size(); i++) {
                totalDurationMs += clips.get(i).getTime();
            }
        }
    }

    /**
     * Closes an open sub-menu first, then slides both side menus off by their own widths over 300
     * ms. One animation attached to leftMenu drives the margins of both.
     */
    private void hideMenus() {
        if (menuExpanded) {
            Animation ani = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightSubMenu.getLayoutParams();

                    params.rightMargin = (int) (1 * params.width * -1 * interpolatedTime);
                    rightSubMenu.setLayoutParams(params);
                    rightSubMenu.setAlpha(1.0f - interpolatedTime);
                }
            };
            ani.setDuration(300);
            rightSubMenu.startAnimation(ani);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuExpanded = !menuExpanded;

                    rightSubMenu.setVisibility(View.GONE);
                }
            }, 300);
        }

        Animation ani = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftMenu.getLayoutParams();
                params.leftMargin = (int) (1 * params.width * -1 * interpolatedTime);
                leftMenu.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) rightMenu.getLayoutParams();
                params.rightMargin = (int) (1 * params.width * -1 * interpolatedTime);
                rightMenu.setLayoutParams(params);
            }
        };
        ani.setDuration(300);
        leftMenu.startAnimation(ani);

        menusAnimating = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The time bar gets its backing drawable while the menus are hidden. showMenus
                // removes it again.
                totalClipInfo.setBackgroundResource(R.drawable.cam_bg_time_bar);
                menusShown = false;
                menusAnimating = false;
            }
        }, 300);
    }

    /**
     * Captures the current negative margins as start values and animates both toward 0. A -240 px
     * margin is at -120 halfway.
     */
    private void showMenus() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftMenu.getLayoutParams();
        final RelativeLayout.LayoutParams leftParams = params;
        final int leftDestMargin = leftParams.leftMargin;

        params = (RelativeLayout.LayoutParams) rightMenu.getLayoutParams();
        final RelativeLayout.LayoutParams rightParams = params;
        final int rightDestMargin = rightParams.rightMargin;

        Animation ani = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                leftParams.leftMargin = (int) (leftDestMargin - leftDestMargin * interpolatedTime);
                leftMenu.setLayoutParams(leftParams);

                rightParams.rightMargin = (int) (rightDestMargin - rightDestMargin * interpolatedTime);
                rightMenu.setLayoutParams(rightParams);
            }
        };
        ani.setDuration(300);
        leftMenu.startAnimation(ani);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A resource id of 0 removes the background that hideMenus set.
                totalClipInfo.setBackgroundResource(0x0);
                menusShown = true;
            }
        }, 300);
    }

    /**
     * Builds one 58 dp thumbnail for clip position. It is masked into shape, labelled with its
     * duration and 1-based number, and placed in the strip or in the first-run guide. The strip's
     * scroll width is then resized, and the edit button shows as usable.
     */
    private void addClipView(final RecordedVideoInfo info, final int position) {
        View view = View.inflate(this, R.layout.view_camera_clip, null);

        final RelativeLayout itemView = (RelativeLayout) view.findViewById(R.id.view_camera_clip_itemview);

        TextView number = (TextView) view.findViewById(R.id.view_camera_clip_number);
        ImageView image = (ImageView) view.findViewById(R.id.view_camera_clip_img);
        TextView duration = (TextView) view.findViewById(R.id.view_camera_clip_duration);
        ImageView deleteBtn = (ImageView) view.findViewById(R.id.view_camera_clip_delete_btn);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dpToPx(this, 58), (int) dpToPx(this, 58));

        // Every thumbnail after the first gets a 10 dp left gap. collapseClipList and
        // expandClipList animate exactly this margin.
        if (position > 0) {
            params.setMargins((int) dpToPx(this, 10), 0, 0, 0);
        }

        itemView.setLayoutParams(params);

        Bitmap bitmap = info.getThumbnail();
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.clip_bg_alpha);

        // The result is the mask's size, and the thumbnail is drawn unscaled at its origin.
        // Drawing the mask afterwards with DST_IN keeps only the pixels under the mask's opaque
        // areas, which gives the thumbnail the mask's shape.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        if (bitmap == null) {
            CommonUtils.logDebug(logTag, "썸네일 생성 실패");
            // When no thumbnail exists, the mask itself is drawn as the picture, so the item still
            // appears with the same outline.
            mCanvas.drawBitmap(mask, 0, 0, null);
        } else {
            mCanvas.drawBitmap(bitmap, 0, 0, null);
        }
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        image.setImageBitmap(result);
        image.setScaleType(ImageView.ScaleType.CENTER);

        long totalSeconds = info.getTime() / 1000;
        int seconds = (int) (totalSeconds % 60);
        long minutes = totalSeconds / 60;
        int minutes2 = (int) (minutes % 60);

        duration.setText(
                String.format("%02d", minutes2) + ":" + String.format("%02d", seconds));

        number.setText(String.valueOf(position + 1));

        // On first run the first clip goes into the guide's list area instead of the strip. The
        // guide handlers below move it back.
        if (AppConfig.getInstance().isCameraFirst() && position == 0) {
            secondGuide.setVisibility(View.VISIBLE);
            secondGuideListArea.addView(itemView, 0);
        } else {
            clipListView.addView(itemView);
        }

        if (orientationMode == 3) {
            itemView.setRotation(180);
        }

        // Once strip content plus the collapse button reaches the wrapper width, the scroll view
        // gets fresh params with the same size but no rules.
        if ((clipListView.getWidth() + clipCollapseButton.getWidth()) >= clipListWrapper.getWidth()) {
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) clipListScrollView
                    .getLayoutParams();
            clipListScrollView.setLayoutParams(new RelativeLayout.LayoutParams(scrollParams.width, scrollParams.height));
        }

        // The tag stores the clip's index. It opens the preview at that clip and is reset each
        // time rebuildClipViews rebuilds the strip.
        itemView.setTag(position);
        itemView.setOnTouchListener(touchAlphaListener);
        deleteBtn.setOnTouchListener(touchAlphaListener);


        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the guide is shown, a tap moves the item back into the strip, closes the
                // guide and clears the first-run flag. The layout transition is removed for the
                // move so it happens instantly, then restored.
                if (secondGuide != null && secondGuide.getVisibility() == View.VISIBLE) {
                    secondGuideListArea.removeView(itemView);

                    clipListView.setLayoutTransition(null);
                    // With an empty strip, childCount - 1 is -1, and addView treats -1 as
                    // appending to the end.
                    clipListView.addView(itemView, clipListView.getChildCount() - 1);

                    secondGuide.setVisibility(View.GONE);
                    AppConfig.getInstance().setCameraFirst(false);
                    clipListView.setLayoutTransition(new LayoutTransition());
                } else {
                    // The preview screen receives both lists and the tapped index. Its result
                    // comes back through onActivityResult with REQUEST_CODE_PREVIEW.
                    Intent intent = new Intent(context, PreviewPlayerActivity.class);
                    intent.putParcelableArrayListExtra("videos", clips);
                    intent.putStringArrayListExtra("external_videos", externalClips);

                    int thumbPosition = (int) v.getTag();

                    intent.putExtra("index", thumbPosition);
                    startActivityForResult(intent, CameraSettings.REQUEST_CODE_PREVIEW);

                    CommonUtils.logDebug(logTag, "thumnail clicked position : " + position);
                }
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondGuide != null && secondGuide.getVisibility() == View.VISIBLE) {
                    secondGuideListArea.removeView(itemView);

                    clipListView.setLayoutTransition(null);
                    clipListView.addView(itemView, clipListView.getChildCount() - 1);

                    secondGuide.setVisibility(View.GONE);
                    AppConfig.getInstance().setCameraFirst(false);
                    clipListView.setLayoutTransition(new LayoutTransition());
                }

                // position was fixed when this view was built. The check skips the dialog if the
                // list has since become shorter.
                if (position < clips.size()) {
                    showDeleteConfirmDialog(position);
                }
            }
        });

        // Replaced on every added clip, so the guide overlay always moves the most recently built
        // item.
        secondGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondGuide != null && secondGuide.getVisibility() == View.VISIBLE) {
                    secondGuideListArea.removeView(itemView);

                    clipListView.setLayoutTransition(null);
                    clipListView.addView(itemView, clipListView.getChildCount() - 1);

                    secondGuide.setVisibility(View.GONE);
                    AppConfig.getInstance().setCameraFirst(false);
                    clipListView.setLayoutTransition(new LayoutTransition());
                }
            }
        });

        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) clipListScrollView.getLayoutParams();

        // Each thumbnail takes about 68 dp, 58 wide plus a 10 dp gap, capped at 408 dp. Five clips
        // give 340 dp and wrap their content, while six reach 408 and fix the width, so the strip
        // scrolls from there.
        int maxWidthPx = clipListView.getChildCount() * CommonUtils.dpToPixelSize(this, 68);
        int fixedMaxWidthPx = CommonUtils.dpToPixelSize(this, 408);

        if (maxWidthPx >= fixedMaxWidthPx) {
            scrollParams.width = fixedMaxWidthPx;
            clipListScrollView.setLayoutParams(scrollParams);
        } else {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            clipListScrollView.setLayoutParams(params2);
        }

        editButton.setTextColor(ContextCompat.getColor(this, R.color.color_color01));
    }

    /**
     * Builds a custom delete dialog for one clip index. The view is kept in deleteDialogView so
     * applyOrientationLayout can turn it while the dialog is open.
     */
    private void showDeleteConfirmDialog(int cIdx) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deleteDialogView = inflater.inflate(R.layout.dialog_clip_delete, null);

        TextView cancel = (TextView) deleteDialogView.findViewById(R.id.dialog_clip_delete_cancel);
        TextView ok = (TextView) deleteDialogView.findViewById(R.id.dialog_clip_delete_ok);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(deleteDialogView);

        if (orientationMode == 3) {
            deleteDialogView.setRotation(180);
        } else {
            deleteDialogView.setRotation(0);
        }

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });

        final int clipIndex = cIdx;
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is dropped from clips, externalClips and the strip only after its file
                // was deleted. On failure, nothing changes except that the dialog closes.
                if (clipIndex < clips.size()) {
                    File file = new File(clips.get(clipIndex).getPath());

                    if (file != null) {
                        boolean deleted = file.delete();

                        if (deleted) {
                            CommonUtils.logDebug(logTag, "Deleted " + clips.get(clipIndex).getPath());
                            clips.remove(clipIndex);
                            deleteExternalClip(clipIndex);
                            // Strip child order matches the list order, so the same index removes
                            // the matching thumbnail.
                            clipListView.removeViewAt(clipIndex);

                            // The rebuild waits 500 ms so the removal transition can play. It then
                            // renumbers the remaining items and recomputes the totals.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rebuildClipViews();
                                }
                            }, 500);
                        } else {
                            CommonUtils.logDebug(logTag, "can't delete");
                        }
                    }
                }

                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });

        deleteDialog = builder.create();
        deleteDialog.show();

    }

    /**
     * Rebuilds every thumbnail with fresh positions, so tags, numbers and delete indexes match the
     * current list. Transitions are off during the rebuild so the items do not animate one by one.
     */
    private void rebuildClipViews() {
        clipListView.setLayoutTransition(null);
        clipListView.removeAllViews();

        for (int i = 0; i < clips.size(); i++) {
            addClipView(clips.get(i), i);
        }

        clipListView.setLayoutTransition(new LayoutTransition());

        recalculateTotals();
        updateTimerText();

        // With no clips left, the collapse button hides and the edit text dims.
        if (clips.size() == 0) {
            clipCollapseButton.setVisibility(View.GONE);
            editButton.setTextColor(ContextCompat.getColor(this, R.color.color_66ffffff));
        }
    }

    /**
     * Reverses collapseClipList. It sizes the scroll view, removes the count badge, shows the last
     * item's hidden children again and animates each item's left margin back to 0 for the first
     * and 10 dp for the rest.
     */
    private void expandClipList() {
        final RelativeLayout lastChild = (RelativeLayout) clipListView.getChildAt(clipListView.getChildCount() - 1);

        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) clipListScrollView.getLayoutParams();

        int maxWidthPx = clipListView.getChildCount() * CommonUtils.dpToPixelSize(this, 68);
        int fixedMaxWidthPx = CommonUtils.dpToPixelSize(this, 408);

        if (maxWidthPx >= fixedMaxWidthPx) {
            scrollParams.width = fixedMaxWidthPx;
            clipListScrollView.setLayoutParams(scrollParams);
        } else {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            clipListScrollView.setLayoutParams(params2);
        }

        // The count badge added by collapseClipList is the third child of the last item. The click
        // it had to re-expand the strip is replaced by one that opens the preview at that item's
        // tag.
        if (lastChild.getChildAt(2) != null) {
            lastChild.removeViewAt(2);
            ((RelativeLayout) lastChild.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
            lastChild.getChildAt(1).setVisibility(View.VISIBLE);

            lastChild.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PreviewPlayerActivity.class);
                    intent.putParcelableArrayListExtra("videos", clips);
                    intent.putStringArrayListExtra("external_videos", externalClips);

                    intent.putExtra("index", (int) lastChild.getTag());
                    startActivityForResult(intent, CameraSettings.REQUEST_CODE_PREVIEW);
                }
            });
        }

        for (int i = 0; i < clipListView.getChildCount(); i++) {
            final View child = clipListView.getChildAt(i);
            final LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) child.getLayoutParams();

            final int startMargin1 = layoutParams1.leftMargin;
            final int destMargin = (i == 0) ? 0 : (int) dpToPx(this, 10);

            Animation ani = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Interpolates linearly from the collapsed margin to the target. With 10 dp
                    // gaps and 58 dp items, a margin of -58 dp returns to 10 dp, passing -24 dp
                    // halfway.
                    layoutParams1.leftMargin = (int) (startMargin1 + (destMargin - startMargin1) * interpolatedTime);
                    child.setLayoutParams(layoutParams1);
                }
            };
            ani.setDuration(500);
            child.startAnimation(ani);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set after the 500 ms animation. One runnable is posted per item, each
                    // setting the same state.
                    clipListExpanded = true;
                    clipCollapseButton.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    /**
     * Stacks each item under the one before it by shifting it left by its own margin plus width.
     * After 500 ms the last item turns into a badge showing the clip count, and tapping it expands
     * the strip again.
     */
    private void collapseClipList() {
        for (int i = 0; i < clipListView.getChildCount(); i++) {
            final View child = clipListView.getChildAt(i);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();

            final int startMargin = layoutParams.leftMargin;
            // For an item with a 10 dp margin and 58 dp width the target offset is -68 dp, so its
            // margin ends at -58 dp and it covers the item before it. The first item stays at 0.
            final int destMargin = (i == 0) ? 0 : -((layoutParams.leftMargin + layoutParams.width));



            Animation ani = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    layoutParams.leftMargin = (int) (startMargin + (destMargin) * interpolatedTime);
                    child.setLayoutParams(layoutParams);
                }
            };
            ani.setDuration(500);
            child.startAnimation(ani);

            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            scrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            clipListScrollView.setLayoutParams(scrollParams);

            final int childPosition = i;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A runnable is posted for every item, but only the one for the final index
                    // does the badge work, so the badge is added once.
                    if (childPosition == clipListView.getChildCount() - 1) {
                        clipListExpanded = false;
                        clipCollapseButton.setVisibility(View.INVISIBLE);

                        final RelativeLayout lastChild = (RelativeLayout) clipListView
                                .getChildAt(clipListView.getChildCount() - 1);

                        ((RelativeLayout) lastChild.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                        lastChild.getChildAt(1).setVisibility(View.GONE);

                        TextView count = new TextView(CameraActivity.this);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                (int) dpToPx(CameraActivity.this, 18), (int) dpToPx(CameraActivity.this, 18));

                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                        count.setLayoutParams(layoutParams);
                        count.setGravity(Gravity.CENTER);
                        count.setTextColor(getResources().getColor(R.color.color_color01));
                        count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        count.setText(String.valueOf(clipListView.getChildCount()));
                        count.setBackgroundResource(R.drawable.img_badge);

                        lastChild.addView(count);

                        lastChild.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Expanding is refused during recording, and open side menus are
                                // hidden first so they do not overlap the expanded strip.
                                if (!isRecording) {
                                    if (menusShown) {
                                        hideMenus();
                                    }

                                    expandClipList();
                                }
                            }
                        });
                    }
                }
            }, 500);
        }
    }

    /**
     * Replaces the default back handling with the same teardown as the back control: runnables
     * removed, warning view released, then finish.
     */
    @Override
    public void onBackPressed() {
        cancelPendingTasks();

        if (rotationWarning != null) {
            rotationWarning.setBackground(null);
            rotationWarning = null;
        }

        finish();
    }

    /**
     * Copies a recorded clip into the public DCIM folder in the background, behind a loading
     * dialog that cannot be cancelled. The target path is appended to externalClips from the
     * background thread.
     */
    private class CopyToGalleryTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... mPath) {
            File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

            String path = dest.getAbsolutePath();
            // The copy keeps the source file name. For example, a path ending in "/clip_01.mp4"
            // becomes "clip_01.mp4" directly under DCIM, overwriting any file of that name.
            String fileName[] = mPath[0].split("/");
            String filePath = path + "/" + fileName[fileName.length - 1];
            File dest2 = new File(filePath);

            try {
                copyFile(new File(mPath[0]), dest2);
                externalClips.add(filePath);
            } catch (IOException e) {
                externalClips.add(filePath);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(CameraActivity.this);
            }

            loadingDialog.showCancelable(false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // Logs the newest gallery path. The size check covers an empty list.
            if (externalClips.size() > 0) {
                CommonUtils.logDebug(logTag, "비디오 클립 외부 저장소에 저장 완료 : " + externalClips.get(externalClips.size() - 1));
            }

        }
    }

    /**
     * Removes the gallery copy at the same index as the deleted clip. The path leaves the list
     * even if the file cannot be deleted, so both lists stay aligned.
     */
    private void deleteExternalClip(int clipIndex) {
        String path = externalClips.get(clipIndex);
        File removeFile = new File(path);
        externalClips.remove(clipIndex);

        // The media scan runs only after a successful delete. If deleting fails, the path is still
        // removed from the list.
        if (removeFile.delete()) {
            CommonUtils.logDebug(logTag, "외부 저장소에 저장된 비디오 클립 삭제 성공 : " + path);
            CameraSettings.scanFile(removeFile);
        } else {
            CommonUtils.logDebug(logTag, "외부 저장소에 저장된 비디오 클립 삭제 실패 : " + path);
        }
    }

    /**
     * Streams src into dst in 1 KB chunks until read returns -1. The nested finally blocks close
     * both streams even if a read or write throws. The media scan runs only after a copy that
     * finished without an exception.
     */
    private void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        CameraSettings.scanFile(dst);
    }

    /**
     * Reapplies persisted settings: flash for the back camera only, the timer from its stored
     * string, then the guide. All five guide options are first reset to unselected. An
     * unrecognised guide name leaves every option unselected and the overlay untouched.
     */
    private void restoreControlStates() {
        if (cameraPreview.getCurrentFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            flashButton.setVisibility(View.VISIBLE);

            if (AppConfig.getInstance().isCameraFlash()) {
                CameraSettings.setFlashMode(Parameters.FLASH_MODE_TORCH);
                flashButton.setImageResource(R.drawable.btn_camera_flash_03);
            } else {
                CameraSettings.setFlashMode(Parameters.FLASH_MODE_OFF);
                flashButton.setImageResource(R.drawable.btn_camera_flash_01);
            }
        } else {
            flashButton.setVisibility(View.INVISIBLE);
        }

        if ("0".equals(AppConfig.getInstance().getCameraTimer())) {
            CameraSettings.setTimer(0);
            timerButton.setImageResource(R.drawable.btn_time_off);
        } else if ("3".equals(AppConfig.getInstance().getCameraTimer())) {
            CameraSettings.setTimer(3);
            timerButton.setImageResource(R.drawable.btn_time_3);
        } else if ("5".equals(AppConfig.getInstance().getCameraTimer())) {
            CameraSettings.setTimer(5);
            timerButton.setImageResource(R.drawable.btn_time_5);
        } else if ("10".equals(AppConfig.getInstance().getCameraTimer())) {
            CameraSettings.setTimer(10);
            timerButton.setImageResource(R.drawable.btn_time_10);
        }

        guideNoneImage.setImageResource(R.drawable.btn_camera_none);
        guideNoneText.setTextColor(getResources().getColor(R.color.color_color01));

        guideHandImage.setImageResource(R.drawable.btn_camera_hand);
        guideHandText.setTextColor(getResources().getColor(R.color.color_color01));

        guideFaceImage.setImageResource(R.drawable.btn_camera_face);
        guideFaceText.setTextColor(getResources().getColor(R.color.color_color01));

        guideHalfImage.setImageResource(R.drawable.btn_camera_half);
        guideHalfText.setTextColor(getResources().getColor(R.color.color_color01));

        guideGridImage.setImageResource(R.drawable.btn_camera_grid);
        guideGridText.setTextColor(getResources().getColor(R.color.color_color01));

        if ("none".equals(AppConfig.getInstance().getCameraGuide())) {
            guideNoneImage.setImageResource(R.drawable.btn_camera_none_s);
            guideNoneText.setTextColor(getResources().getColor(R.color.color_color13));

            guideLineLayer.setVisibility(View.GONE);
            guideLayer.setImageURI(Uri.parse(""));
            guideButton.setImageResource(R.drawable.btn_camera_none_s);

        } else if ("hand".equals(AppConfig.getInstance().getCameraGuide())) {
            guideHandImage.setImageResource(R.drawable.btn_camera_hand_s);
            guideHandText.setTextColor(getResources().getColor(R.color.color_color13));

            guideLineLayer.setVisibility(View.GONE);
            setGuideImage(R.drawable.bg_camera_hand);
            guideButton.setImageResource(R.drawable.btn_camera_hand_s);

        } else if ("face".equals(AppConfig.getInstance().getCameraGuide())) {
            guideFaceImage.setImageResource(R.drawable.btn_camera_face_s);
            guideFaceText.setTextColor(getResources().getColor(R.color.color_color13));

            guideLineLayer.setVisibility(View.GONE);
            setGuideImage(R.drawable.bg_camera_face);
            guideButton.setImageResource(R.drawable.btn_camera_face_s);

        } else if ("half".equals(AppConfig.getInstance().getCameraGuide())) {
            guideHalfImage.setImageResource(R.drawable.btn_camera_half_s);
            guideHalfText.setTextColor(getResources().getColor(R.color.color_color13));

            guideLineLayer.setVisibility(View.GONE);
            setGuideImage(R.drawable.bg_camera_half);
            guideButton.setImageResource(R.drawable.btn_camera_half_s);

        } else if ("grid".equals(AppConfig.getInstance().getCameraGuide())) {
            guideGridImage.setImageResource(R.drawable.btn_camera_grid_s);
            guideGridText.setTextColor(getResources().getColor(R.color.color_color13));

            guideLineLayer.setVisibility(View.VISIBLE);
            guideLayer.setImageURI(Uri.parse(""));
            guideButton.setImageResource(R.drawable.btn_camera_grid_s);
        }
    }

}
