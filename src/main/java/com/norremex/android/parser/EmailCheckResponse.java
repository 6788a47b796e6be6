/*
 * Response with an empty resultData type, so only the inherited code and message carry
 * information.
 */
package com.norremex.android.parser;

public class EmailCheckResponse extends BaseResponse {

    public class ResultData {

    }

    public ResultData resultData = null;
}
