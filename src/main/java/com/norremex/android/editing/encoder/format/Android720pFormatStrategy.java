package com.norremex.android.editing.encoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/** Applies a resolution of 720p. */
class Android720pFormatStrategy implements FormatStrategy {

    private static final String TAG = "720pFormatStrategy";

    private static final int LONG_SIDE = 1280;

    private static final int SHORT_SIDE = 720;

    private static final int DEFAULT_VIDEO_BITRATE = 5 * 1000 * 1000;

    private static final int AUDIO_SAMPLE_RATE = 48000;

    private static final int AUDIO_CHANNEL_COUNT = 2;

    private final int videoBitrate;
    private final int audioBitrate;
    private final int audioChannels;

    /**
     * Defaults: 5 Mbps video, 96000 bps stereo audio.
     */
    public Android720pFormatStrategy() {
        this(DEFAULT_VIDEO_BITRATE, 96000, AUDIO_CHANNEL_COUNT);
    }

    /**
     * Set video bitrate for the video stream.
     *
     * @param videoBitrate Video bitrate in bits per second.
     */
    public Android720pFormatStrategy(int videoBitrate) {
        this(videoBitrate, 96000, AUDIO_CHANNEL_COUNT);
    }

    /**
     * Set video and audio bitrate. Use this method if you have to change the audio bitrate or
     * audioChannels.
     *
     * @param videoBitrate  Video bitrate in bits per second.
     * @param audioBitrate  Audio bitrate in bits per second.
     * @param audioChannels Audio channels. Known values are mono and stereo.
     */
    public Android720pFormatStrategy(int videoBitrate, int audioBitrate, int audioChannels) {
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.audioChannels = audioChannels;
    }

    /**
     * Output is always 1280x720 AVC at 24 fps with a key frame every 3 seconds, whatever the input
     * size. Only orientation follows the input, so a 1080x1920 input yields 720x1280; the input
     * aspect ratio is not kept.
     */
    @Override
    public MediaFormat getVideoFormat(MediaFormat inputFormat) {
        final int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        final int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        final int outWidth;
        final int outHeight;
        // A square input counts as landscape.
        if (width >= height) {
            outWidth = LONG_SIDE;
            outHeight = SHORT_SIDE;
        } else {
            outWidth = SHORT_SIDE;
            outHeight = LONG_SIDE;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormatKeys.MIME_AVC, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        // Surface color format: frames reach the encoder through an input Surface, not byte
        // buffers.
        format.setInteger(
                MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    /**
     * Returns null when audioBitrate or audioChannels is 0, meaning no audio format. Otherwise
     * AAC-LC at 48 kHz, with the input's duration copied across.
     */
    @Override
    public MediaFormat getAudioFormat(MediaFormat inputFormat) {
        if (audioBitrate == 0 || audioChannels == 0) {
            return null;
        }
        // The input format must contain KEY_DURATION; getLong throws when it is missing.
        long suration = inputFormat.getLong(MediaFormat.KEY_DURATION);

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormatKeys.MIME_AAC, AUDIO_SAMPLE_RATE, audioChannels);
        format.setInteger(
                MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);

        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        format.setLong(MediaFormat.KEY_DURATION, suration);


        return format;
    }
}
