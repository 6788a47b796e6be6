/*
 * Response wrapping one Profile in resultData.profileInfo, which is null until assigned.
 */
package com.norremex.android.parser;

public class GetProfileResponse extends BaseResponse {
    public class ResultData {
        public Profile profileInfo = null;
    }

    public ResultData resultData = null;
}
