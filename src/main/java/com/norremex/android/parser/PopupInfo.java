package com.norremex.android.parser;

import java.io.Serializable;

/**
 * Serializable works here because every field is a String.
 */
public class PopupInfo implements Serializable {
    public String popupImgUrl = ""; // 이미지
    public String landingType = ""; // VIDEO : 동영상, HTML : HTML LINK, EXTERNAL : 외부 LINK
    public String landingTarget = ""; // LANDING_TYPE 에 따라 분기됨
}
