package com.norremex.android.parser;

public class PageInfo {
    /**
     * Plain ints with no initializer, so unset values read 0.
     */
    public int page;  // 현재 페이지
    public int pageSize;  // 페이지 사이즈
    public int totalCount;  // 전체 리스트의 사이즈
    public int totalPageCount;  // 전체 페이지 수
    public int videoTotalPageCount;  // 전체 비디오 페이지 수
    public int videoChartPageCount;  // 전체 비디오 차트 페이지 수
}
