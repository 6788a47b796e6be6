/*
 * A tag name with its count both as a number and as display text.
 */
package com.norremex.android.parser;

public class Tag {
    public String tagName = "";
    public int count = -1;
    public String countDisplay = "";
}
