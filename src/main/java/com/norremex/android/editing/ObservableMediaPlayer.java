/*
 * Extends the Android MediaPlayer to keep its own record of playback state, readable through
 * getState. The constructor registers private listeners on the superclass, and the overridden
 * listener setters only store the caller's listeners, so each callback first updates the state and
 * then forwards to the stored listener. The start, pause, prepare, prepareAsync, reset and release
 * overrides also set the state before delegating. A fast preview mode starts and immediately
 * pauses the player once it is prepared.
 */
package com.norremex.android.editing;

import android.media.MediaPlayer;

import java.io.IOException;

public class ObservableMediaPlayer extends MediaPlayer {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_RELEASED = 6;
    public static final int STATE_STOPPED = 7;
    public static final int STATE_SEEKING = 8;

    public static final int PREVIEW_MODE_NORMAL = 0;
    public static final int PREVIEW_MODE_FAST = 1;

    /**
     * Holds one of the STATE_ constants and is changed only by the overrides and internal
     * callbacks below.
     */
    private int state = STATE_IDLE;

    private OnErrorListener userErrorListener = null;
    private OnCompletionListener userCompletionListener = null;
    private OnPreparedListener userPreparedListener = null;
    private OnInfoListener userInfoListener = null;
    private String dataSource = null;
    
    private int previewMode = PREVIEW_MODE_NORMAL;
    private boolean loopEnabled = false;

    public ObservableMediaPlayer() {
        super();

        // Field initializers run after super() returns, so the internal listener fields are
        // already set here; they go to the superclass directly because the overridden setters
        // would only store them.
        super.setOnCompletionListener(internalCompletionListener);
        super.setOnErrorListener(internalErrorListener);
        super.setOnPreparedListener(internalPreparedListener);
        super.setOnInfoListener(internalInfoListener);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        this.dataSource = path;
        super.setDataSource(path);
    }

    @Override
    public void start() {
        // The state is set before delegating, so getState reports PLAYING as soon as this call is
        // made.
        state = STATE_PLAYING;
        super.start();
    }

    @Override
    public void pause() {
        // A pause after playback finished keeps COMPLETED, so callers can still tell the end was
        // reached.
        if (state != STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        super.pause();
    }

    @Override
    public void prepare() throws IOException {
        state = STATE_PREPARING;
        super.prepare();
    }

    @Override
    public void prepareAsync() {
        state = STATE_PREPARING;
        super.prepareAsync();
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // Only stores the listener; the superclass keeps the internal listener, which forwards to
        // this one.
        this.userCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.userErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.userPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.userInfoListener = listener;
    }
    
    @Override
    public void reset() {
    	// These calls go through the overrides and so only null the stored user listeners; the
    	// internal listeners stay registered on the superclass.
    	setOnCompletionListener(null);
    	setOnErrorListener(null);
    	setOnPreparedListener(null);
    	state = STATE_IDLE;
    	super.reset();
    }
    
    @Override
    public void release() {
    	state = STATE_RELEASED;
    	super.release();
    }

    public int getState() {
        return state;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            state = STATE_COMPLETED;
            if (userCompletionListener != null) {
                userCompletionListener.onCompletion(mp);
            }
        }
    };
    
    private OnErrorListener internalErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            state = STATE_ERROR;
            if (userErrorListener != null) {
                userErrorListener.onError(mp, what, extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards; the user listener's own result is not used.
            return true;
        }
    };
    
    private OnPreparedListener internalPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            state = STATE_PREPARED;
            
            // The player passed in is this instance, so start and pause dispatch to the overrides:
            // the state goes PREPARED, then PLAYING, then PAUSED before the user listener runs.
            if (previewMode == PREVIEW_MODE_FAST) {
                mp.start();
                mp.pause();
            }
            
            if (userPreparedListener != null) {
                userPreparedListener.onPrepared(mp);
            }
        }
    };
    
    private OnInfoListener internalInfoListener = new OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (userInfoListener != null) {
                userInfoListener.onInfo(mp, what, extra);
            }
            // Always reports the info event as handled, whatever the user listener returns.
            return true;
        }
    };
}
