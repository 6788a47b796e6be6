/*
 * One search section: a title and its videos, plus a single video ID and attach URL.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class SearchInfo {
    public String title = "";
    public ArrayList<Video> videoInfo = null;
    public long videoId = -1;
    public String attachUrl = "";
}
