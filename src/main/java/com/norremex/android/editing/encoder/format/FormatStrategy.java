package com.norremex.android.editing.encoder.format;

import android.media.MediaFormat;

/**
 * A FormatStrategy contains rules for resampling media formats on the fly.
 * It will be applied to available input formats of audio and video streams.
 */
public interface FormatStrategy {

  MediaFormat getVideoFormat(MediaFormat inputFormats);
  /**
   * May return null; the built-in strategies do so when no audio is produced.
   */
  MediaFormat getAudioFormat(MediaFormat inputFormats);

}
