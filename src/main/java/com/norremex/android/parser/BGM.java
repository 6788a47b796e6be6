/*
 * Background music track with an id, a title and a file path, plus its duration as text and as
 * milliseconds, a download flag, and free-use fields defaulting to "N".
 */
package com.norremex.android.parser;

public class BGM {
    public int bgmId = -1;
    public String title = "";
    public String bgmPath = "";

    public String durationPlaytime = "";
    public long durationMilliseconds = 0;

    public boolean isDownloaded = false;

    public String freeYn = "N";
    public String freeImageUrl = "";
}
