/*
 * Album record holding ids, dates as longs, yes/no flags as strings, optional lists of Video and
 * Tag objects, and the owning Profile.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class Album {
    /**
     * -1 marks a numeric field that was never assigned, which keeps it apart from a real 0; the
     * list and user references stay null until set.
     */
    public long albumId = -1;
    public String albumName = "";
    public String albumType = "";
    public long createdDate = -1;
    public long lastModifiedDate = -1;
    public String defaultYn = "";
    public String deleteYn = "";
    public long lastestVideoUploadDate = -1;
    public long videoCount = -1;
    public ArrayList<Video> videos = null;
    public ArrayList<Tag> popularTags = null;
    public String uno = "";

    // custom 필드
    public String createdDateDisplay = "";
    public String videoCountDisplay = "";
    public String lastestVideoUploadDateDisplay = "";
    public String lastModifiedDateDisplay = "";

    public Profile user = null;
}
