/*
 * Response listing a category's videos; resultData carries its own nextPageInfo besides the one
 * inherited from BaseResponse.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class CategoryVideoResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<Video> categoryVideos = null;
        public NextPageInfo nextPageInfo = null;
    }

    public ResultData resultData = null;
}
