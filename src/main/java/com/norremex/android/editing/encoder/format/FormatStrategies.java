package com.norremex.android.editing.encoder.format;

/**
 * A set of built-in format strategies.
 */
public class FormatStrategies {

  /** Scales to 720p. */
  public static FormatStrategy create720p() {
    // Defaults: 5 Mbps video, 96 kbps stereo audio.
    return new Android720pFormatStrategy();
  }

  /**
   * Scales to 720p.
   *
   * @param bitrate Bitrate in bits per second.
   */
  public static FormatStrategy create720pWithBitrate(int bitrate) {
    // Only the video bitrate changes; audio stays 96 kbps stereo.
    return new Android720pFormatStrategy(bitrate);
  }

  /** Scales to 1080p. */
  public static FormatStrategy create1080p() {
    return new Android1080pFormatStrategy();
  }

  /**
   * Scales to 1080p.
   *
   * @param bitrate Bitrate in bits per second.
   */
  public static FormatStrategy create1080pWithBitrate(int bitrate) {
    return new Android1080pFormatStrategy(bitrate);
  }
  /** Scales to 960x540 (qHD) when possible. */
  public static FormatStrategy createPreset960x540() {
    // New instance on each call; the deprecated field below is one shared instance.
    return new ExportPreset960x540Strategy();
  }

  /** Scales to 960x540 (qHD) when possible. */
  @Deprecated
  public static final FormatStrategy EXPORT_PRESET_960X540 =
      new ExportPreset960x540Strategy();

  private FormatStrategies() {}
}
