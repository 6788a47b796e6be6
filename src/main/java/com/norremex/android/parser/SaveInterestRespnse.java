/*
 * Server reply whose result holds one Profile under the key userInfo.
 */
package com.norremex.android.parser;

public class SaveInterestRespnse extends BaseResponse {
    public ResultData resultData = null;

    public class ResultData {
        public Profile userInfo = null;
    }
}
