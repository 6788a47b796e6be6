/*
 * Links a subscriber uno and a publisher uno, and adds the publisher's Profile and the time of its
 * latest upload.
 */
package com.norremex.android.parser;

public class SubscriptionInfo {
    public String subscriberUno = "";
    public String publisherUno = "";
    public String createdDate = "";
    public Profile publisher = null;
    /**
     * Starts at -1 until the JSON supplies a value, and the Display field beside it holds the text
     * form.
     */
    public long lastestVideoUploadDate = -1;
    public String lastestVideoUploadDateDisplay = "";
}
