/*
 * Two leave dates, kept as strings and not parsed.
 */
package com.norremex.android.parser;

public class UserLeave {
    public String leaveRequestDate = "";
    public String leaveReserveDate = "";
}
