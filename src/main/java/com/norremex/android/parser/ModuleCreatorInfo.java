package com.norremex.android.parser;

/**
 * 모듈 크리에이터 항목 정보
 */
public class ModuleCreatorInfo extends Profile {
    /**
     * Inherits every Profile field in addition to these three.
     */
    public String isFan;  // Fan 여부 (Y / N)
    public int videoCount;  // 비디오 총개수
    public String profileImgUrl;  // 프로필 이미지 URL
}
