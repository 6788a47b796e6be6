/*
 * Holds one clip's name, file path, durations in milliseconds, offset, trim points and a 0/1 flag.
 * The constructor first stores the passed duration as both duration and originalDuration, then
 * tries to overwrite both with the duration MediaMetadataRetriever reads from the file; everything
 * else is plain accessors.
 */
package com.norremex.android.editing.clip;

import android.media.MediaMetadataRetriever;

public class ClipInfo {
    private String name;
    private String path;
    private int duration;
    private int originalDuration;
    private int offset;
    private int trimStart;
    private int trimEnd;
    private int flag = 0;

    public ClipInfo(String name, String path, int duration){
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.offset = 0;
        this.originalDuration = duration;

        // get video clip duration
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this.path);
                // If the path cannot be opened or the metadata is missing or not numeric, the
                // exception is printed and the caller's duration stays in both fields;
                // originalDuration is overwritten only after a successful parse.
                this.duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                this.originalDuration = this.duration;
            } finally {
                // Released in finally so the retriever is freed even when the parse throws.
                retriever.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getName() { return name; }

    public String getPath() { return path; }

    public int getDuration() { return duration; }

    public int getOffset() { return offset; }

    public int getOriginalDuration() { return originalDuration; }

    public void setName(String name) { this.name = name; }

    public void setPath(String path) { this.path = path; }

    public void setDuration(int duration) { this.duration = duration; }

    public void setOffset(int offset) { this.offset = offset; }

    public void setOriginalDuration(int originalDuration) { this.originalDuration = originalDuration; }

    public int getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(int trimStart) {
        this.trimStart = trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(int trimEnd) {
        this.trimEnd = trimEnd;
    }

    /**
     * Stored as 1 or 0, so getFlag returns an int rather than the boolean passed in.
     */
    public void setFlag(boolean flag) {
        if (flag) {
            this.flag = 1;
        } else {
            this.flag = 0;
        }
    }

    public int getFlag() {
        return flag;
    }
}
