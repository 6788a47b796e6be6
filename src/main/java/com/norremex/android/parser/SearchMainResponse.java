/*
 * Server reply whose result holds a list of SearchInfo sections, each with its own videos.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class SearchMainResponse extends BaseResponse {
    public ResultData resultData = null;

    public class ResultData {
        public ArrayList<SearchInfo> searchInfo = null;
    }
}
