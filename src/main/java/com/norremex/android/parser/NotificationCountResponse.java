/*
 * Response whose resultData carries the notification count as a string, not a number.
 */
package com.norremex.android.parser;

public class NotificationCountResponse extends BaseResponse {
    public class ResultData {
        public String notificationCount = "";
    }

    public ResultData resultData = null;
}
