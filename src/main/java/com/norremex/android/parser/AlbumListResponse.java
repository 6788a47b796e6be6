/*
 * Response carrying a list of Album summaries inside resultData, which stays null until set.
 */
package com.norremex.android.parser;

import java.util.ArrayList;

public class AlbumListResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<Album> albumSimpleList = null;
    }

    public ResultData resultData = null;
}
