/*
 * Interest entry with an id, name, image and locale, plus a selected flag defaulting to false.
 */
package com.norremex.android.parser;

public class InterestInfo {
    public int interestId = -1;
    public String interestName = "";
    public String imageUrl = "";
    public String locale = "";

    public boolean selected = false;
}
