/*
 * Static helpers used across the app: logging gated by the debug flag, dp-to-pixel conversion
 * handed to DisplayUtil, a locale string that is computed on first use and cached, an app folder
 * under external storage, a lookup from Uri to file path through the content resolver, time
 * formatting, JPEG output, and Wi-Fi and network-type queries. getLocaleString keeps its cached
 * value until detectLanguage runs again. The public static int fields are plain shared slots with
 * no logic here, so whatever code writes one last decides its value.
 */
package com.norremex.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.norremex.android.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * App-wide helpers: logging, unit conversion, locale, storage and connection info, and a few
 * layout measurements that screens share.
 */
public class CommonUtils {

    /**
     * Starts as the build's debug flag but is public and mutable, so it can switch log, logDebug
     * and logVerbose at run time; logInfo and logError ignore it.
     */
    public static boolean debug = BuildConfig.DEBUG;

    /**
     * Nothing in this class writes this field; getStatusBarHeight asks DisplayUtil on each call
     * instead of reading it.
     */
    public static int statusBarHeight;
    public static int stateB, stateC, stateD, stateF;
    public static int relationScrollY, scrollOffsetY, detailHeaderHeight;

    /** Free space needed to record or edit: 100 MiB, counted in 5 MiB units. */
    private static final long MIN_FREE_5MB_UNITS = 20;
    /**
     * Appended to the external storage root by getAppDir.
     */
    private static final String APP_DIR_NAME = "sampleapp";

    /**
     * Null until the first getLocaleString or detectLanguage call; after that it is only refreshed
     * by detectLanguage.
     */
    private static String localeString;

    public static class Language {
        public static class INITIAL {
            public static final String ZH = "zh_CN";
        }
    }

    /**
     * Behaves the same as logDebug; String.valueOf turns a null tag or message into the text
     * "null", and an object tag logs under its toString.
     */
    public static void log(Object tag, String msg) {
        if (debug) Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logDebug(Object tag, String msg) {
        if (debug) Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logVerbose(Object tag, String msg) {
        if (debug) Log.v(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Written whatever debug is set to, unlike the three methods above.
     */
    public static void logInfo(Object tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logError(Object tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dpToPxInt(context, dp);
    }

    /** Rounded like a dimension pixel size: never 0 for a positive dp. */
    public static int dpToPixelSize(Context context, float dp) {
        // If the float conversion gives 0.3, rounding yields 0 and the check below turns it into
        // 1, so a thin positive size stays visible; 0 or negative dp pass through as rounded.
        int px = Math.round(DisplayUtil.dpToPx(context, dp));
        return (px == 0 && dp > 0) ? 1 : px;
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtil.getStatusBarHeight(context);
    }

    public static boolean isEmptyString(String str) {
        // Whitespace-only text counts as empty, so "   " returns true.
        return str == null || str.trim().length() == 0;
    }

    /** Reads the device locale again, e.g. after the user changed it. */
    public static void detectLanguage() {
        Locale locale = Locale.getDefault();
        // Country is added only when present: language en with country US gives "en_US", plain en
        // gives "en".
        localeString = locale.getCountry().length() > 0 ? locale.getLanguage() + "_" + locale.getCountry() : locale.getLanguage();
    }

    /** The device locale as language_COUNTRY, e.g. "ko_KR" or "zh_CN". */
    public static String getLocaleString() {
        if (localeString == null) detectLanguage();
        return localeString;
    }

    public static boolean hasEnoughFreeSpace() {
        // 20 units of 5 MiB is 100 MiB; a new StorageInfo is created on each call.
        return new StorageInfo().getAvailableSpaceIn5MbUnits() >= MIN_FREE_5MB_UNITS;
    }

    public static String getAppDir() {
        // Only builds the path; the folder itself is made by createAppDirs.
        return new File(Environment.getExternalStorageDirectory(), APP_DIR_NAME).getAbsolutePath();
    }

    public static void createAppDirs() {
        File dir = new File(getAppDir());
        // mkdirs also creates missing parent folders; a failure is only logged, so callers can't
        // assume the folder exists.
        if (!dir.exists() && !dir.mkdirs()) logError("CommonUtils", "cannot create " + dir);
    }

    /** The file path behind a content or file Uri; the Uri text when no path is known. */
    public static String getFilePath(Context context, Uri uri) {
        // File Uris already carry the path, so the content query is skipped; the scheme match
        // ignores case.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        Cursor cursor = null;
        try {
            // Asks the provider for the DATA column only; a provider that throws or returns no row
            // falls through to the Uri text.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A null DATA value also falls back to the Uri text.
                if (path != null) return path;
            }
        } catch (Exception e) {
            logError("CommonUtils", "getFilePath: " + e);
        } finally {
            // Runs on every path, including the early return of a found path.
            if (cursor != null) cursor.close();
        }
        // The caller always gets text, but it may be the content Uri rather than a file path.
        return uri.toString();
    }

    /** Milliseconds as m:ss, e.g. 75000 gives "1:15". */
    public static String formatTime(int millis) {
        // Integer division drops leftover milliseconds, so 75999 also gives "1:15"; minutes aren't
        // wrapped into hours, so 3725000 gives "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void saveBitmapAsJpeg(Bitmap bitmap, String path) throws IOException {
        // If opening fails the exception is thrown before the try, with no stream to close.
        FileOutputStream out = new FileOutputStream(path);
        try {
            // JPEG quality 90 out of 100; the boolean result of compress isn't looked at.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // Runs even when compress throws; a failure to close propagates as IOException.
            out.close();
        }
    }

    /** The Wi-Fi network name without quotes, or "" when not on Wi-Fi. */
    public static String getWifiSsid(Context context) {
        try {
            // The Wi-Fi service is taken from the application context rather than from the
            // caller's context.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // Android reports "<unknown ssid>" when there is no Wi-Fi connection or the name isn't
            // visible to the app; both cases become "".
            if (ssid == null || "<unknown ssid>".equals(ssid)) return "";
            // Quoted names lose their quotes, e.g. "\"Home\"" gives "Home".
            return ssid.replace("\"", "");
        } catch (SecurityException e) {
            // Missing Wi-Fi permission also gives "".
            return "";
        }
    }

    /** The connection type, one of NetworkStatus.TYPE_*. */
    public static int getNetworkType(Context context) {
        // Each call goes through refreshNetworkType on the shared NetworkStatus instance.
        return NetworkStatus.getInstance().refreshNetworkType(context);
    }
}
