package com.norremex.android.editing.upload;

import com.amazonaws.event.ProgressListener;

/** Sends an exported video file to storage under a key. */
public interface VideoUploader {
    /**
     * Blocks until done. The listener gets events carrying the bytes moved since the previous
     * one, then a final event: 4 completed, 8 failed or 16 canceled.
     */
    void upload(String key, String path, ProgressListener listener);

    boolean hasError();

    void cancel();
}
