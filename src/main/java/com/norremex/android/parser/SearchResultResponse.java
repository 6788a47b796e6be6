/*
 * Server reply wrapping a single SearchResultInfo under resultData.searchInfo.
 */
package com.norremex.android.parser;

public class SearchResultResponse extends BaseResponse {
    public ResultData resultData = null;

    public class ResultData {
        public SearchResultInfo searchInfo = null;
    }
}
