package com.norremex.android.editing.encoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/** Output formats for the export presets. */
public class MediaFormatPresets {
    private static final int LONGER_LENGTH_960x540 = 960;

    private MediaFormatPresets() {}

    /**
     * AVC with the longer side scaled down to 960 and the aspect kept (sides rounded to even);
     * smaller inputs keep their size.
     */
    public static MediaFormat getExportPreset960x540(int originalWidth, int originalHeight) {
        int longer = Math.max(originalWidth, originalHeight);
        int width = originalWidth;
        int height = originalHeight;
        if (longer > LONGER_LENGTH_960x540) {
            width = originalWidth * LONGER_LENGTH_960x540 / longer / 2 * 2;
            height = originalHeight * LONGER_LENGTH_960x540 / longer / 2 * 2;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormatKeys.MIME_AVC, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 5500 * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }
}
