package com.norremex.android.editing.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.norremex.android.editing.shaders.OverlayFilter;
import com.norremex.android.editing.shaders.VideoRenderer;

/**
 * The editor's preview: a GL surface drawing the current player through VideoRenderer with an
 * OverlayFilter, so clip transitions can show two players at once.
 */
public class PlayerOverlay extends GLSurfaceView {
    private final VideoRenderer renderer;

    public PlayerOverlay(Context context) {
        this(context, null);
    }

    public PlayerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        renderer = new VideoRenderer(new OverlayFilter());
        setRenderer(renderer);
    }

    public VideoRenderer getRenderer() {
        return renderer;
    }

    /** The first player of a playback: it starts on texture A. */
    public void attachPlayer(MediaPlayer player) {
        renderer.initMediaPlayer(player);
    }

    /** A player switched in: it goes to the texture not in use. */
    public void replacePlayer(MediaPlayer player) {
        renderer.switchMediaPlayer(player);
    }
}
