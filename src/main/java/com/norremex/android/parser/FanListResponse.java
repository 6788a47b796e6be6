/*
 * Response for a page of subscriptions, with nextPageInfo inside resultData for requesting the
 * following page.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class FanListResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<SubscriptionInfo> subscriptions = null;
        public NextPageInfo nextPageInfo = null;
    }

    public ResultData resultData = null;

}
