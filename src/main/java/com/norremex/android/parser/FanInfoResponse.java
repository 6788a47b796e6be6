package com.norremex.android.parser;

import java.util.ArrayList;

public class FanInfoResponse extends BaseResponse {

    public class ResultData {
        public Profile profile = null; // 프로필 정보
        public ArrayList<Profile> recommendedChannels = null; // 연관 채널 정보 (구독리스트)
        public ArrayList<Video> fanVideos = null; // 동영상 정보 (동영상리스트)
        /**
         * Y/N flag held as text. Empty string until set.
         */
        public String subscriptionYn = "";  // 구독 여부
        /**
         * Distinct from the inherited BaseResponse.nextPageInfo.
         */
        public NextPageInfo nextPageInfo = null; // 페이지 정보
    }

    public ResultData resultData = null;
}
