package com.norremex.android.parser;

import java.util.ArrayList;

/**
 * 홈 화면 module list 정보
 */
public class HomeModules {
    /**
     * One list per module kind. Each starts null, so check before iterating.
     */
    public ArrayList<ModuleBannerList> moduleBannerList;  // 배너 this list

    public ArrayList<ModuleVideoList> moduleVideoList;  // 비디오 this list

    public ArrayList<ModuleCreatorList> moduleCreatorList;  // 크리에이터 this list

    public ArrayList<ModuleSearchList> moduleSearchList;  // 최근 검색어 this list
}
