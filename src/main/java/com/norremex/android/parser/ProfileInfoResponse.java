/*
 * Response wrapping one Profile as resultData.profileInfo, which is null until assigned.
 */
package com.norremex.android.parser;

public class ProfileInfoResponse extends BaseResponse {

    public class ResultData {
        public Profile profileInfo = null;
    }

    public ResultData resultData = null;
}
