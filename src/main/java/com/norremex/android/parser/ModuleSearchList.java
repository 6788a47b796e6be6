package com.norremex.android.parser;

import java.util.ArrayList;

/**
 * 홈 화면 최근검색어 this List 정보
 */
public class ModuleSearchList extends Module {
    /**
     * Starts null. Module id, name and index come from Module.
     */
    public ArrayList<ModuleSearchInfo> searchList;  // 모듈 검색어 this list
}
