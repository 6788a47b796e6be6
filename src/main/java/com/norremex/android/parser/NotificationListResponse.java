/*
 * Response for a page of notifications; resultData pairs the NotificationInfo list with its own
 * nextPageInfo.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class NotificationListResponse extends BaseResponse {
    public class ResultData {
        public ArrayList<NotificationInfo> notifications = null;
        public NextPageInfo nextPageInfo = null;
    }

    public ResultData resultData = null;
}
