/*
 * Response whose resultData holds a userToken string, empty by default.
 */
package com.norremex.android.parser;

public class PasswordResetResponse extends BaseResponse {

    public class ResultData {
        public String userToken = "";
    }

    public ResultData resultData = null;
}
