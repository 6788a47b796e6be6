/*
 * Response listing LocaleInfo entries in resultData; both resultData and the list default to null.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class GetLocaleInfoResponse extends BaseResponse {
    public class ResultData {
        public ArrayList<LocaleInfo> localeInfo = null;
    }

    public ResultData resultData = null;
}
