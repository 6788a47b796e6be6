/*
 * Server reply wrapping one full Video under resultData.videoInfo.
 */
package com.norremex.android.parser;

public class VideoDetailResponse extends BaseResponse {
    public ResultData resultData;

    public class ResultData {
        public Video videoInfo;
    }
}
