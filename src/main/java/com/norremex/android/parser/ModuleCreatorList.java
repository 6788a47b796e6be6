package com.norremex.android.parser;

import java.util.ArrayList;

/**
 * 홈 화면 크리에이터 module List 정보
 */
public class ModuleCreatorList extends Module {
    /**
     * Entries are Profile subclasses, so all Profile fields come along.
     */
    public ArrayList<ModuleCreatorInfo> creatorList;  // 모듈 크리에이터 this list
}
