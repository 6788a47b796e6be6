/*
 * Response listing recently watched videos in resultData.videoInfo; resultData holds no paging
 * info of its own.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class RecentWatchedVideoResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<Video> videoInfo = null;
    }

    public ResultData resultData = null;
}
