/*
 * Wraps VideoView to track its own play state and relay start, resume, pause, completion and error
 * events to registered PlayerEventListeners. Each constructor sets up the list and then installs
 * the completion and error handlers on the superclass. The public setters for those handlers
 * throw, so the handlers cannot be replaced. start uses the previous state to choose between
 * onStart and onResume. stopPlayback changes state without notifying anyone.
 */
package com.norremex.android.vplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 비디오 플레이 클래스
 */
public class VideoPlayer extends VideoView implements VideoPlayerControl {

	private final String TAG = "VideoPlayer";

	/**
	 * Listeners are appended by setListener and called in that order; adding one twice makes it
	 * fire twice.
	 */
	private final List<PlayerEventListener> callbacks;

	private PlayState state;

	public VideoPlayer(Context context) {
		super(context);
		callbacks = new ArrayList<>(1);
		setupListeners();
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		callbacks = new ArrayList<>(1);
		setupListeners();
	}

	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		callbacks = new ArrayList<>(1);
		setupListeners();
	}

	private void setupListeners() {
		state = PlayState.STOPPED;

		// super is used because this class's own setters throw.
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// After completion the player is reset and attached again to this view's surface
				// holder. The state becomes STOPPED, so the next start reports onStart rather than
				// onResume.
				mp.reset();
				mp.setDisplay(getHolder());
				state = PlayState.STOPPED;
				for (PlayerEventListener callback : callbacks) {
					callback.onCompletion();
				}
			}
		});

		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				state = PlayState.STOPPED;
				for (PlayerEventListener callback : callbacks) {
					callback.onError();
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void play() {
		CommonUtils.logDebug(TAG, "play");
		start();
	}

	@Override
	public void start() {
		CommonUtils.logDebug(TAG, "start");
		super.start();
		// PLAYING matches no case, so calling start while already playing sends no event. For
		// example, pause then start gives onPause then onResume.
		switch (state) {
			case PAUSED:
				for (PlayerEventListener callback : callbacks) {
					callback.onResume();
				}
				break;
			case STOPPED:
				for (PlayerEventListener callback : callbacks) {
					callback.onStart();
				}
				break;
		}
		state = PlayState.PLAYING;
	}

	@Override
	public void stopPlayback() {
		CommonUtils.logDebug(TAG, "stopPlayback");
		super.stopPlayback();
		// Unlike pause, this only sets the state to STOPPED and calls no listener.
		state = PlayState.STOPPED;
	}

	@Override
	public void pause() {
		CommonUtils.logDebug(TAG, "pause");
		super.pause();
		state = PlayState.PAUSED;
		for (PlayerEventListener callback : callbacks) {
			callback.onPause();
		}
	}

	@Override
	public void setListener(PlayerEventListener listener) {
		CommonUtils.logDebug(TAG, "addCallback");
		callbacks.add(listener);
	}

	public void clearCallbacks() {
		if (callbacks != null) {
			CommonUtils.logDebug(TAG, "clearCallback");
			callbacks.clear();
		}
	}

	private enum PlayState {
		STOPPED, PAUSED, PLAYING
	}
}
