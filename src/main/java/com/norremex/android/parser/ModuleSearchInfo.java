package com.norremex.android.parser;

/**
 * 모듈 검색어 항목 정보
 */
public class ModuleSearchInfo {
    /**
     * The only field. It starts null, with no empty-string default.
     */
    public String searchWord;  // 사용자가 검색한 검색어
}
