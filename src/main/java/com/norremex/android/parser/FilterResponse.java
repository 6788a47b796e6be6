/*
 * Response whose resultData holds the list of FilterInfo entries; both fields start null.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class FilterResponse extends BaseResponse {
    public class ResultData {
        public ArrayList<FilterInfo> filterInfo;
    }

    public ResultData resultData;
}
