package com.norremex.android.parser;

/**
 * 제재 국가 정보
 */
public class LocaleSanction {
    /**
     * Same code and name pair as LocaleInfo, without image or phone number.
     */
    public String code = "";  // 국가 코드
    public String name = "";  // 국가 명
}
