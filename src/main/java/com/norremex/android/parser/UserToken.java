/*
 * An access token and its expiry date, with the expiry kept as a string.
 */
package com.norremex.android.parser;

public class UserToken {
    public String accessToken = "";
    public String expiryDate = "";
}
