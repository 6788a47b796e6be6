/*
 * Describes one theme: its ID, name and image, intro and outro URLs in two resolutions, a
 * transition, background music and an Android filter.
 */
package com.norremex.android.parser;

public class ThemeInfo {
    public int themeId = -1;
    public String themeName = "";
    public String imageUrl = "";

    public String hdIntroUrl = "";
    public String fullHdIntroUrl = "";
    public String hdOutroUrl = "";
    public String fullHdOutroUrl = "";

    public String transition = "";

    /**
     * isNone is a real boolean, while isNew is a string flag that starts as "N".
     */
    public boolean isNone = false;

    public String isNew = "N";


    public BGM bgm = null;
    public FilterInfo androidFilter = null;
}
