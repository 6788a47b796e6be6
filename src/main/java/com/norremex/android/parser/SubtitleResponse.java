/*
 * Server reply carrying one SubtitleList per language under resultData.subtitleList.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class SubtitleResponse extends BaseResponse {
    public ResultData resultData;

    public class ResultData {
        public ArrayList<SubtitleList> subtitleList;
    }
}
