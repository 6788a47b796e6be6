package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate interface, which older Android releases carry and
 * Fresco 0.13 uses; the Android 15 jar that hosts the app under Robolectric no longer has it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
