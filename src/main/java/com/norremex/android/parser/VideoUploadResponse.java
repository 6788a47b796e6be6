/*
 * Inside this class the name Video refers to the nested two-field type, so resultData.videoInfo
 * holds only videoId and title, not the package's full Video.
 */
package com.norremex.android.parser;

public class VideoUploadResponse extends BaseResponse {
    public ResultData resultData;

    public class ResultData {
        public Video videoInfo;
    }


    public class Video {
        public long videoId = -1;
        public String title = "";
    }
}
