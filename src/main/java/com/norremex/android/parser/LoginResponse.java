/*
 * Response wrapping the user's Profile in resultData.userInfo.
 */
package com.norremex.android.parser;

public class LoginResponse extends BaseResponse {

    public class ResultData {
        public Profile userInfo = null;
    }

    public ResultData resultData = null;
}
