/*
 * Response whose resultData wraps a single Album, which can itself hold videos.
 */
package com.norremex.android.parser;

public class AlbumVideoListResponse extends BaseResponse {

    public class ResultData {
        public Album albumInfo = null;
    }

    public ResultData resultData = null;
}
