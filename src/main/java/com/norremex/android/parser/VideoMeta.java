/*
 * A video's duration, both as display text and as milliseconds.
 */
package com.norremex.android.parser;

public class VideoMeta {
    public String durationPlaytime = "";
    public long durationMilliseconds = 0;
}
