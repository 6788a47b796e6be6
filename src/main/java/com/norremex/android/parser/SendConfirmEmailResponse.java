/*
 * Server reply whose result holds one Profile under userInfo.
 */
package com.norremex.android.parser;

public class SendConfirmEmailResponse extends BaseResponse {
    public ResultData resultData = null;

    public class ResultData {
        public Profile userInfo = null;
    }
}
