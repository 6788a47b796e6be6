/*
 * Server reply whose resultData carries related video IDs as plain strings.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class RelatedVideoIds extends BaseResponse {
    public ResultData resultData = null;

    public class ResultData {
        public ArrayList<String> videoInfo;
    }
}
