/*
 * Wraps the system AudioManager in one shared instance for reading and setting stream volume,
 * muting, and asking for or giving up audio focus. init must run before getInstance, which returns
 * null until then. The constructor builds a reflective proxy for the focus listener interface. Its
 * AudioFocusHandler passes each focus change on to the registered FocusChangeListener objects, but
 * only while focusEnabled is true. Volume and mute calls go straight to AudioManager, and API
 * level checks choose between older and newer calls.
 */
package com.norremex.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class AudioHelper {

    public interface FocusChangeListener {
        void onFocusChanged(int focusChange);
    }

    /**
     * FOCUS_GAIN_DEFAULT and FOCUS_GAIN hold the same AudioManager value, and requestFocus asks
     * for the former.
     */
    public static final int FOCUS_GAIN_DEFAULT = AudioManager.AUDIOFOCUS_GAIN;
    public static final int FOCUS_LOSS = AudioManager.AUDIOFOCUS_LOSS;
    public static final int FOCUS_LOSS_TRANSIENT = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
    public static final int FOCUS_GAIN = AudioManager.AUDIOFOCUS_GAIN;

    private static AudioHelper instance = null;

    private AudioManager audioManager;
    private Object listenerProxy = null;
    private boolean     focusEnabled = false;
    private ArrayList<FocusChangeListener>   focusListeners = new ArrayList<FocusChangeListener>();

    private AudioHelper(Context ctx) {
        audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);

        //Initialize Audio listener
        Class[] audioMgrClasses = audioManager.getClass().getDeclaredClasses();
        // Searches the manager's nested classes by simple name, ignoring case, and wraps a match
        // in a dynamic proxy so its callbacks reach AudioFocusHandler; with no match listenerProxy
        // stays null.
        for (Class cls : audioMgrClasses) {
            if (cls.getSimpleName().equalsIgnoreCase("OnAudioFocusChangeListener")) {
                Class[] listenerClasses = {cls};
                listenerProxy = Proxy.newProxyInstance(cls.getClassLoader(), listenerClasses, new AudioFocusHandler());
            }
        }
    }

    public static void init(Context ctx) {
        instance = new AudioHelper(ctx);
    }


    public static AudioHelper getInstance() {
        return instance;
    }

    public int getVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    public int getMaxVolume(int stream) {
        return audioManager.getStreamMaxVolume(stream);
    }

    public void setVolume(int stream, int volume, int flags) {
        audioManager.setStreamVolume(stream, volume, flags);
    }

    /**
     * The early return checks STREAM_MUSIC whatever stream is passed, so with music at volume 0 a
     * mute request does nothing while an unmute still runs.
     */
    public void setMute(int stream, boolean bMute) {
        // do not mute if the music volume is already zero
        if (bMute && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0)
            return;

        // Below API 23 the older setStreamMute is called; from 23 on, adjustStreamVolume with
        // ADJUST_MUTE or ADJUST_UNMUTE does the job and FLAG_SHOW_UI shows the system volume
        // panel.
        if (Build.VERSION.SDK_INT < 23) {
            audioManager.setStreamMute(stream, bMute);
        }
        else {
            if (bMute)
                audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
            else
                audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Requests gain on the music stream, but the result of requestAudioFocus is not checked, so
     * this returns true whether focus was granted or not; below API 8 nothing is requested.
     */
    public boolean requestFocus(AudioManager.OnAudioFocusChangeListener l) {
        if (Build.VERSION.SDK_INT >= 8)
            audioManager.requestAudioFocus(l, AudioManager.STREAM_MUSIC, AudioHelper.FOCUS_GAIN_DEFAULT);

        return true;
    }

    public void abandonFocus(AudioManager.OnAudioFocusChangeListener l) {
        if (Build.VERSION.SDK_INT >= 8)
            audioManager.abandonAudioFocus(l);
    }

    private void addFocusListener(FocusChangeListener l) {
        if (!focusListeners.contains(l))
            focusListeners.add(l);
    }

    private void removeFocusListener(FocusChangeListener l) {
        if (focusListeners.contains(l))
            focusListeners.remove(l);
    }

    private class AudioFocusHandler implements InvocationHandler {
        /**
         * Receives every call made on listenerProxy. A call with no arguments returns null. Only
         * onAudioFocusChange with an Integer first argument is relayed, and only while
         * focusEnabled is true; it goes to each listener in list order under a lock on
         * focusListeners. Any exception, including one from a listener, is rethrown as a
         * RuntimeException that keeps only the original message.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                if (args != null) {
                    if (method.getName().equalsIgnoreCase("onAudioFocusChange")) {
                        if (args[0] instanceof Integer && focusEnabled) {
                            int focusChange = (Integer) args[0];
                            synchronized (focusListeners) {
                                for (FocusChangeListener l : focusListeners)
                                    l.onFocusChanged(focusChange);
                            }
                        }
                    }
                }
            } catch(Exception e) {
                throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
            }
            return null;
        }
    }
}
