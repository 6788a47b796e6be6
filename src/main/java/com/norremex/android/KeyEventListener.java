/*
 * Declares callbacks that receive key codes with their KeyEvent, plus back-button presses.
 */
package com.norremex.android;

import android.view.KeyEvent;

/**
 * Key 이벤트 리스너
 */
public interface KeyEventListener {

    public void onKeyEvent(int keyCode, KeyEvent event);
    public boolean onKeyUp(int keyCode, KeyEvent event);
    public boolean onKeyDown(int keyCode, KeyEvent event);
    public void onBackPressed();
}
