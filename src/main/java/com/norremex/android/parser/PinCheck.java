/*
 * Response whose resultData reports failPinCount, which defaults to 0.
 */
package com.norremex.android.parser;

public class PinCheck extends BaseResponse {
    public class ResultData {
        public long failPinCount = 0;
    }

    public ResultData resultData = null;
}
