package com.norremex.android.parser;

public class LocaleInfo {
    public String code = "";  // 국가 코드
    public String name = "";  // 국가 명
    public String imageUrl = "";  // 국가 국기 주소
    /**
     * Kept as text, so leading plus signs or zeros survive.
     */
    public String internationalNum = "";  // 국가 연락처 번호
}
