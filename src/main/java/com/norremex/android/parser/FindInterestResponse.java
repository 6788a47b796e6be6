/*
 * Response listing selectable interests as InterestInfo entries inside resultData, which is null
 * until set.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class FindInterestResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<InterestInfo> interestInfo = null;
    }

    public ResultData resultData = null;
}
