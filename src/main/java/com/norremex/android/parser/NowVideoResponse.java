/*
 * Response for a page of videos, with a nextPageInfo inside resultData beside the video list.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class NowVideoResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<Video> nowVideos = null;
        public NextPageInfo nextPageInfo = null;
    }

    public ResultData resultData = null;
}
