/*
 * Groups a search word with two separate Video lists, corpVideoInfo and searchVideoInfo.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class SearchResultInfo {
    public SearchWordInfo searchWordInfo = null;
    public ArrayList<Video> corpVideoInfo = null;
    public ArrayList<Video> searchVideoInfo = null;
}
