/*
 * User profile record covering identity, account status, locales, a token and counts, with display
 * strings beside the subscriber counts. Login, join, notification and several other types here
 * nest it.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class Profile {
    public String name = "";
    public ArrayList<Thumbnails> thumbnails = null;
    /**
     * -1 marks an unset count, distinct from a real count of 0.
     */
    public long subscriberCount = -1;
    public long subscriptionCount = -1;

    public String uno = "";

    public String grade = "";       // Normal(일반회원) : NORMAL, Premium(유료회원) : PREMIUM
    public String profitRange = "";     // Profit Range
    public String addressCity = "";
    public String email = "";
    public String gender = "";
    public int point = -1;
    public String userId = "";
    public String userStatus = "";
    public UserLeave userLeave = null;
    public String emailAuthYn = "";
    public String emailAuthNo = "";
    public String joinType = "";
    public String birthday = "";        // YYYY-MM-DD
    public LocaleInfo countryLocale = null;
    public LocaleInfo phoneLocale = null;
    public String mobileNo = "";

    // for custom
    public String subscriberCountDisplay = "";
    public String subscriptionCountDisplay = "";

    public UserToken userToken = null;

    public String birthdayChangeYn = "";

    public String level = "";

    public String pwdTempYn = "";
    public String pinYn = "";
    /**
     * Failure counters default to 0 rather than -1, unlike the subscriber counts above.
     */
    public long failLoginCount = 0;
    public long failPinCount = 0;
}
