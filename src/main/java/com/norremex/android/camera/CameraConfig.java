package com.norremex.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaScannerConnection;

import com.norremex.android.AppConfig;
import com.norremex.android.util.CommonUtils;

import java.io.File;

/**
 * Recording settings and the codes shared by the camera screens. Quality, timer and flash are
 * loaded from AppConfig by init; the screens write AppConfig themselves when they change them.
 */
public class CameraConfig {

    public static final CameraSettings settings = new CameraSettings();

    public static class CameraSettings {
        public static final int REQUEST_CODE_CAMERA = 10001;
        public static final int REQUEST_CODE_GALLERY = 10002;
        public static final int REQUEST_CODE_PREVIEW = 10004;

        public static final int MSG_REC_COMPLETE = 1;
        public static final int MSG_MAX_DURATION_REACHED = 2;
        public static final int MSG_COUNTDOWN_DONE = 3;
        public static final int MSG_ELAPSED_TIME = 4;
        public static final int MSG_REC_ERROR = 5;
        public static final int MSG_REC_CANCELED = 6;
        public static final int MSG_REMAIN_TIME = 7;

        private static Context appContext;
        // 5 is HD (720p), 6 is FHD (1080p).
        private static int quality = 5;
        // Countdown in seconds before recording starts: 0, 3, 5 or 10.
        private static int timer = 3;
        private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;

        public static void init(Context context) {
            appContext = context.getApplicationContext();
            AppConfig config = AppConfig.getInstance();
            quality = "1080".equals(config.getCameraQuality()) ? 6 : 5;
            try {
                timer = Integer.parseInt(config.getCameraTimer());
            } catch (NumberFormatException e) {
                timer = 0;
            }
            flashMode = config.isCameraFlash() ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        }

        public static boolean isGridEnabled() {
            return "grid".equals(AppConfig.getInstance().getCameraGuide());
        }

        public static int getQuality() {
            return quality;
        }

        public static void setQuality(int value) {
            quality = value;
        }

        public static int getTimer() {
            return timer;
        }

        public static void setTimer(int seconds) {
            timer = seconds;
        }

        public static String getFlashMode() {
            return flashMode;
        }

        public static void setFlashMode(String mode) {
            flashMode = mode;
        }

        /**
         * Has the media store pick up a new file, or drop a deleted one.
         */
        public static void scanFile(File file) {
            if (appContext != null) {
                MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
            }
        }

        public void applyParameters(Camera.Parameters parameters) {
            parameters.setFocusMode(getFocusMode());
        }

        public String getFocusMode() {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }

        public boolean isFaceDetection() {
            return false;
        }

        public boolean isVideoStabilization() {
            return false;
        }

        /**
         * "180" shifts the display rotation by half a turn; "0" leaves it.
         */
        public String getRotationOverride() {
            return "0";
        }

        /**
         * A new file in the app directory, or null when the directory can't be made.
         */
        public File createOutputFile() {
            File dir = new File(CommonUtils.getAppDir());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        }
    }

    public static class Codes {
        public static final int REQUEST_PREVIEW = CameraSettings.REQUEST_CODE_PREVIEW;
        public static final int MSG_VIDEO_DELETED = 8;
    }
}
