/*
 * Holds the string constants used as MediaFormat keys and MIME types, such as MIME_AVC and
 * MIME_AAC, which the 720p and 1080p strategies pass when they create their output formats.
 */
package com.norremex.android.editing.encoder.format;

/**
 * MediaFormat keys and MIME types.
 */
public class MediaFormatKeys {

  /**
   * Throwing here keeps the class from ever being instantiated, even through reflection.
   */
  private MediaFormatKeys() { throw new RuntimeException(); }

  public static final String PROFILE = "profile";

  /** Similar to OMX_VIDEO_AVCLEVELTYPE */
  public static final String LEVEL = "level";

  public static final String CSD_0 = "csd-0";

  public static final String CSD_1 = "csd-1";

  /** Clockwise rotation. */
  public static final String ROTATION_DEGREES = "rotation-degrees";

  public static final String MIME_AVC = "video/avc";

  public static final String MIME_3GPP = "video/3gpp";

  public static final String MIME_VP8 = "video/x-vnd.on2.vp8";

  public static final String MIME_MPEG4 = "video/mp4v-es";

  public static final String MIME_AAC = "audio/mp4a-latm";
}
