/*
 * Pairs a locale with a text body, and both fields start as null.
 */
package com.norremex.android.parser;

public class SubtitleUnit {
    public String locale;
    public String body;
}
