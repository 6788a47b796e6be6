/*
 * Builds the video output format by passing the input frame size to a preset helper, logs the
 * input and resulting sizes for debugging, and gives no audio output format for any input.
 */
package com.norremex.android.editing.encoder.format;

import android.media.MediaFormat;
import android.util.Log;

/** Applies a resolution of 960x540 (qHD) when possible. */
class ExportPreset960x540Strategy implements FormatStrategy {

    private static final String TAG = "ExportPreset960x540Strategy";

    @Override
    public MediaFormat getVideoFormat(MediaFormat inputFormat) {
        final int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        final int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

        // The helper alone decides the output size; width and height are read back from its result
        // only so the debug log can show both sizes.
        MediaFormat format = MediaFormatPresets.getExportPreset960x540(width, height);

        final int outWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        final int outHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        Log.d(TAG, String.format("inputFormat: %dx%d => outputFormat: %dx%d", width, height, outWidth, outHeight));

        return format;
    }

    @Override
    public MediaFormat getAudioFormat(MediaFormat inputFormat) {
        // Null is returned whatever the input format holds, so this strategy never describes an
        // audio output format.
        return null;
    }
}
