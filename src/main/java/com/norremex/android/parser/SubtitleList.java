/*
 * Groups the subtitles of one language.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class SubtitleList {
    public String language = "";
    public ArrayList<Subtitle> subtitles = null;
}
