/*
 * Server reply wrapping one TrendWalletInfo under resultData.
 */
package com.norremex.android.parser;

public class TrendWalletResponse extends BaseResponse {

    public ResultData resultData = null;

    public class ResultData {
        public TrendWalletInfo trendWalletInfo = null;
    }
}
