/*
 * Turns the degree readings of OrientationEventListener into one of four orientations and calls
 * the listener only when that orientation differs from the last one reported. The first known
 * reading always reports, since current starts null, and unknown readings are dropped.
 */
package com.norremex.android.camera;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Sorts the device's orientation into four buckets and reports only a change of bucket.
 */
public class OrientationDetector extends OrientationEventListener {

    public enum CameraCallback {
        PORTRAIT, LANDSCAPE, REVERSED_PORTRAIT, REVERSED_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChanged(CameraCallback orientation);
    }

    private final OrientationListener listener;
    private CameraCallback current = null;

    public OrientationDetector(Context context, int rate, OrientationListener listener) {
        super(context, rate);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }

        // Degrees turn clockwise from upright: 90 has the right edge down, 270 the left edge.
        CameraCallback orientation;
        // Each bucket spans 90 degrees centred on a quarter turn, e.g. 300 falls in LANDSCAPE, 315
        // and 10 in PORTRAIT, and 100 in REVERSED_LANDSCAPE.
        if (degrees >= 315 || degrees < 45) {
            orientation = CameraCallback.PORTRAIT;
        } else if (degrees < 135) {
            orientation = CameraCallback.REVERSED_LANDSCAPE;
        } else if (degrees < 225) {
            orientation = CameraCallback.REVERSED_PORTRAIT;
        } else {
            orientation = CameraCallback.LANDSCAPE;
        }

        if (orientation != current) {
            current = orientation;
            listener.onOrientationChanged(orientation);
        }
    }
}
