/*
 * Video summary with an id, a title, thumbnail text and an update date string.
 */
package com.norremex.android.parser;

public class MyVideo {
    public long videoId = -1;
    public String title = "";
    public String thumbnails = "";
    public String updateDate = "";
}
