/*
 * Response whose resultData holds inputYn, a yes/no string defaulting to "N".
 */
package com.norremex.android.parser;

public class PinInput extends BaseResponse {

    public class ResultData {
        public String inputYn = "N";
    }

    public ResultData resultData = null;
}
