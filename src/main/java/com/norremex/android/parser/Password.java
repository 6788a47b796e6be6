/*
 * Response type wrapping one Profile in resultData.userInfo, shaped like LoginResponse.
 */
package com.norremex.android.parser;

public class Password extends BaseResponse {

    public class ResultData {
        public Profile userInfo = null;
    }

    public ResultData resultData = null;
}
