/*
 * Models one subtitle on the editing timeline: its text, style index, selection index, the
 * subtitle string shown and an optional SubtitleView. Pixel positions set through setStartPx and
 * setEndPx also set the matching times at 4000 ms per ScrollerView.SCALE_WIDTH pixels. The
 * subtitle string is pushed into the view when it changes or when refreshSubtitle is called, and
 * only while a view is attached.
 */
package com.norremex.android.editing.clip;

import com.norremex.android.editing.view.ScrollerView;
import com.norremex.android.editing.view.SubtitleView;

public class SubtitleItem {
    private String text;
    private int duration;
    private int startTime;
    private int endTime;
    private int startPx;
    private int endPx;
    private int offsetPx;
    private int styleIndex;
    private int selectedIndex = -1;
    private String subtitle = "";
    private SubtitleView view = null;
    private String label = "";
    private int flag = 0;

    public SubtitleItem(String text, int style){
        this.text = text;
        // Duration defaults to 4000 ms; selectedIndex starts at -1 and subtitle at an empty
        // string.
        this.duration = 4000;
        this.styleIndex = style;
    }

    public int getDuration(){ return duration; }

    public void setDuration(int duration){ this.duration = duration; }

    public int getStartTime() { return startTime; }

    public void setStartTime(int startTime){ this.startTime = startTime; }

    public int getEndTime() { return endTime; }

    public void setEndTime(int endTime){ this.endTime = endTime; }

    public String getText() {
        return text;
    }

    public void setText(String text){ this.text = text; }

    public int getEndPx() { return endPx; }

    public void setEndPx(int endPx){
        this.endPx = endPx;
        // Truncating float conversion: an endPx of 3 * SCALE_WIDTH gives 12000 ms. Only endTime
        // changes, not duration.
        this.setEndTime((int)(this.getEndPx() * 4000.0f / ScrollerView.SCALE_WIDTH));
    }

    public int getOffsetPx() { return offsetPx; }

    public void setOffsetPx(int offsetPx) { this.offsetPx = offsetPx; }

    public int getStartPx() { return startPx; }

    public void setStartPx(int startPx){
        this.startPx = startPx;
        this.setStartTime((int)(this.getStartPx() * 4000.0f / ScrollerView.SCALE_WIDTH));
    }

    public int getStyleIndex() { return styleIndex; }

    public void setStyleIndex(int styleIndex) { this.styleIndex = styleIndex; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) {
        // The field is stored even with no view attached, so a view set later can receive it
        // through refreshSubtitle.
        this.subtitle = subtitle;
        if (view != null) {
            view.setSubtitle1(subtitle);
        }
    }

    public SubtitleView getView() { return view; }

    public void setView(SubtitleView view) { this.view = view; }

    public void enableSubtitleOrientation() {
        if (view != null) {
            view.setSubtitleOrientation(1);
        }
    }

    public void disableSubtitleOrientation() {
        if (view != null) {
            view.setSubtitleOrientation(0);
        }
    }

    public int getSelectedIndex() { return this.selectedIndex; }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Re-sends the stored subtitle to the current view, if there is one.
     */
    public void refreshSubtitle() {
        if (view != null) {
            view.setSubtitle1(subtitle);
        }
    }

    /**
     * Kept as 1 or 0 for getFlag.
     */
    public void setFlag(boolean flag) {
        if (flag) {
            this.flag = 1;
        } else {
            this.flag = 0;
        }
    }

    public int getFlag() { return flag; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }
}
