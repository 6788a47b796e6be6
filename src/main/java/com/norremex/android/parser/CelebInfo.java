package com.norremex.android.parser;

import java.util.ArrayList;

public class CelebInfo {
    public String title;  // 타이틀
    public Profile userInfo;  // 크리에이터 정보
    /**
     * None of these fields has an initializer, so each starts null.
     */
    public ArrayList<Video> videoInfo;  // 동영상 정보 리스트
}
