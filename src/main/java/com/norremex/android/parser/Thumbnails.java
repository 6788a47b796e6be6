/*
 * Wraps one attachUrl string and serves as an element of Video.thumbnails.
 */
package com.norremex.android.parser;

public class Thumbnails {
    public String attachUrl;
}
