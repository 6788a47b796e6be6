package com.norremex.android.parser;

import java.util.ArrayList;

/**
 * 홈 화면 비디오 리스트
 */
public class HomeMainVideos {
    /**
     * Uses PageInfo, not the token-based NextPageInfo that other lists use.
     */
    public PageInfo pagingInfo;  // 페이징 정보
    public ArrayList<Video> mainVideoList;  // 비디오 리스트
}
