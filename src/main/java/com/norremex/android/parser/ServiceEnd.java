/*
 * Carries a serviceOff string, and unlike the sibling replies it does not extend BaseResponse, so
 * checkResult cannot take it.
 */
package com.norremex.android.parser;

public class ServiceEnd {
    public ResultData resultData = null;

    public class ResultData {
        public String serviceOff = "";
    }

}
