/*
 * Pairs one search word with a list of searchTransWord strings.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class SearchWordInfo {
    public String searchWord = "";
    public ArrayList<String> searchTransWord = null;
}
