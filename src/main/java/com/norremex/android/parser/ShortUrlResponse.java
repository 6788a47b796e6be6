/*
 * Server reply whose result holds a single url string.
 */
package com.norremex.android.parser;

public class ShortUrlResponse extends BaseResponse {
    public ResultData resultData = null;

    public class ResultData {
        public String url = "";
    }
}
