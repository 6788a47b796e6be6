/*
 * Image filter settings: an id, a name and a preview image, a none flag, integer adjustment
 * levels, and a new-marker string defaulting to "N".
 */
package com.norremex.android.parser;

public class FilterInfo {
    public int androidFilterId = -1;
    public String filterName = "";
    public String imageUrl = "";
    public boolean isNone = false;
    /**
     * Defaults such as 50 for brightness, or 100 for the r, g, b and alpha channels, apply
     * whenever a value is not assigned.
     */
    public int brightness = 50;
    public int contrast = 25;
    public int exposure = 50;
    public int gamma = 34;
    public int vignette = 100;
    public int temperature = 50;
    public int grain = 0;
    public int saturation = 50;
    public int sharpness = 0;
    public int hue = 0;
    public int r = 100;
    public int g = 100;
    public int b = 100;
    public int blur = 0;
    public int alpha = 100;

    public String isNew = "N";
}
