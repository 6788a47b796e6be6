/*
 * Maps the four quarter-turn rotations to and from degrees.
 */
package com.norremex.android.editing.shaders;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return getDegrees();
    }

    public int getDegrees() {
        // Relies on declaration order: ROTATION_270 has ordinal 3, so 3 * 90 = 270.
        return ordinal() * 90;
    }

    /** Degrees 0, 90, 180 or 270; anything else is NORMAL. */
    public static Rotation fromInt(int degrees) {
        switch (degrees) {
            case 90: return ROTATION_90;
            case 180: return ROTATION_180;
            case 270: return ROTATION_270;
            default: return NORMAL;
        }
    }
}
