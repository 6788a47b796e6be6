/*
 * Wraps a Context so that lookups of the audio service go to the application context, while every
 * other system service comes from the wrapped base.
 */
package com.norremex.android.vplayer;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioContextWrapper extends ContextWrapper {

    public AudioContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new AudioContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name))
            return getApplicationContext().getSystemService(name);
        return super.getSystemService(name);
    }

}
