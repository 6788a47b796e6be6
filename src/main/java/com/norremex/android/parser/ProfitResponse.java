/*
 * Response whose resultData wraps a single ProfitInfo, which is null until assigned.
 */
package com.norremex.android.parser;

public class ProfitResponse extends BaseResponse {

    public class ResultData {
        public ProfitInfo profitInfo = null;
    }

    public ResultData resultData = null;
}
