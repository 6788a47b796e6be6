/*
 * Groups BGM tracks under one category id and name; the list stays null until set.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class BGMInfo {
    public int bgmCategoryId = -1;
    public String bgmCategoryName = "";
    public ArrayList<BGM> bgms = null;
}
