/*
 * Server reply whose resultData carries full Video objects rather than just their IDs.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class RelatedVideosResponse extends BaseResponse {
    public ResultData resultData = null;

    public class ResultData {
        public ArrayList<Video> videoInfo;
    }
}
