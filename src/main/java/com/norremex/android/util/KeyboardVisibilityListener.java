/*
 * Detects the soft keyboard by comparing a content view's height with the height of its window's
 * root view after every global layout pass. The constructor registers on the view tree at once,
 * but callbacks fire only after setListener supplies a KeyboardCallback. detach clears the
 * callback and unregisters. keyboardVisible carries state between layout passes, so hidden is
 * reported only after shown.
 */
package com.norremex.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private static final int MIN_KEYBOARD_HEIGHT = 200;

	private final View rootView;
	private boolean keyboardVisible;
	private KeyboardCallback listener;

	private Context context;

	public KeyboardVisibilityListener(View rootView, Context context) {
		this(rootView, false, context);
	}

	public KeyboardVisibilityListener(View rootView, boolean keyboardVisible, Context context) {
		this.context = context;
		this.rootView = rootView;
		this.keyboardVisible = keyboardVisible;
		this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		if (listener != null) {
			int rootViewHeight = rootView.getHeight();
			Resources res = context.getResources();
			int statusBarHeight = 0;
			int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = res.getDimensionPixelSize(resourceId);
			}
			rootViewHeight = rootViewHeight + statusBarHeight;
			// Example: a 2000 px root, a 1100 px content view and a 60 px status bar give delta
			// 2000 - 1160 = 840, which is above 200, so shown is reported with 840.
			int delta = rootView.getRootView().getHeight() - rootViewHeight;
			// While delta stays above the threshold, onKeyboardShown fires again on every layout
			// pass, not only when the state changes.
			if (delta > MIN_KEYBOARD_HEIGHT) {
				keyboardVisible = true;
				listener.onKeyboardShown(delta);
			} else if (keyboardVisible && delta < MIN_KEYBOARD_HEIGHT) {
				keyboardVisible = false;
				listener.onKeyboardHidden();
			}
		}
	}

	public boolean isKeyboardVisible() {
		return keyboardVisible;
	}

	public void detach() {
		listener = null;
		rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	public void setListener(KeyboardCallback listener) {
		this.listener = listener;
	}

	public interface KeyboardCallback {
		public void onKeyboardHidden();

		public void onKeyboardShown(int keyboardHeight);
	}
}
