/*
 * Timed caption span holding start and end times and the subtitle units within it.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class Caption {
    public long startTime;
    public long endTime;

    public ArrayList<SubtitleUnit> subtitleUnits;
}
