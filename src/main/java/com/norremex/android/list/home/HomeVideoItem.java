/*
 * Wraps one Video as a home list row that the adapter casts to bind a video card, and stores a
 * label string, empty by default, that setLabel changes and isTopCut returns.
 */
package com.norremex.android.list.home;

import android.view.View;

import com.norremex.android.parser.Video;

/**
 * Home페이지 의 즉시 처리 Video Item List
 *
 */
public class HomeVideoItem extends VisibilityTracker {
    private final String logTag = "HomeVideoItem";
    private Video video = null;

    private String label = "";

    public HomeVideoItem(Video video) {
        this.video = video;
        this.label = "";
    }

    @Override
    public int getVisiblePercent(View view) {
        return super.getVisiblePercent(view);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String isTopCut() {
        return label;
    }

    public Video getVideo() {
        return video;
    }

}
