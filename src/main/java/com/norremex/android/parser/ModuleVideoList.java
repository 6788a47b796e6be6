package com.norremex.android.parser;

import java.util.ArrayList;

/**
 * 홈 화면 동영상 module List 정보
 */
public class ModuleVideoList extends Module {
    /**
     * Starts null. Entries are Parcelable ModuleVideoInfo items.
     */
    public ArrayList<ModuleVideoInfo> videoList;  // 모듈 동영상 this list
}
