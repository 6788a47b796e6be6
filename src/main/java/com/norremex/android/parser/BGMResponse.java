/*
 * Response whose resultData holds a list of BGM categories; both fields start null.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class BGMResponse extends BaseResponse {
    public class ResultData {
        public ArrayList<BGMInfo> bgmInfo;
    }

    public ResultData resultData;
}
