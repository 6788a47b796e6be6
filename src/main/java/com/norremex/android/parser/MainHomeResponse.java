package com.norremex.android.parser;

import java.util.ArrayList;

public class MainHomeResponse extends BaseResponse {

    public class ResultData {
        public ArrayList<BannerVideoInfo> bannerVideos;  // 배너 동영상 정보 리스트
        public HomeMainVideos mainVideos;  // 맨 아래쪽 동영상 정보 리스트
        public HomeModules modules;  // Module list 정보
    }

    /**
     * No initializer, so resultData and its three fields start null.
     */
    public ResultData resultData;
}
