/*
 * Server reply listing ThemeInfo entries under resultData.themeInfo.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class ThemeResponse extends BaseResponse {
    public ResultData resultData;

    public class ResultData {
        public ArrayList<ThemeInfo> themeInfo;
    }
}
