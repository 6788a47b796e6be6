package com.norremex.android.parser;

public class ConfigInfo {
    /**
     * Both start as empty strings rather than null.
     */
    public String adUrl = ""; // 광고요청 URL
    public String appVersion = ""; // 버전 정보
}
