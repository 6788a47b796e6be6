/*
 * Response with the same shape as LoginResponse: one Profile in resultData.userInfo.
 */
package com.norremex.android.parser;

public class LoginRestoreResponse extends BaseResponse {

    public class ResultData {
        public Profile userInfo = null;
    }

    public ResultData resultData = null;
}
