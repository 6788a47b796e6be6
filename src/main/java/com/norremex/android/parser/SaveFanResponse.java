/*
 * Server reply whose result holds one SubscriptionInfo, null until parsing fills it.
 */
package com.norremex.android.parser;

public class SaveFanResponse extends BaseResponse {
    public ResultData resultData = null;

    public class ResultData {
        public SubscriptionInfo subscriptionInfo = null;
    }
}
