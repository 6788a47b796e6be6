/*
 * One subtitle entry with integer start and end times, a type and its text body.
 */
package com.norremex.android.parser;

public class Subtitle {
    public int subtitleId = 0;
    public int subtitleUnitId = 0;
    public int startTime = 0;
    public int endTime = 0;
    public String subtitleType = "";
    public String body = "";
}
