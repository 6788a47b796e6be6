package com.norremex.android.parser;

import java.util.ArrayList;

/**
 * 홈 화면 배너 module List 정보
 */
public class ModuleBannerList extends Module {
    /**
     * Starts null. Module supplies the id, name and order.
     */
    public ArrayList<ModuleBannerInfo> bannerList;  // 모듈 배너 this list
}
