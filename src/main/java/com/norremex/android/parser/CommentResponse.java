/*
 * Response for a page of comments, holding the total count, the CommetsInfo list, and page info
 * for fetching more.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class CommentResponse extends BaseResponse {

    public class ResultData {
        public long commentTotalCount;
        public ArrayList<CommetsInfo> comments;
        public NextPageInfo nextPageInfo;
    }

    public ResultData resultData = null;
}
