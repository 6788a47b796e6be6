package com.norremex.android.parser;

/**
 * 모듈 베이스 정보
 */
public class Module {
    /**
     * Shared base for the four module list types held by HomeModules.
     */
    public int modulesId;  // 모듈 ID
    public String moduleName;  // 모듈 명
    public int moduleIndex;  // 모듈 순서
}
