package com.norremex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 모듈 배너 항목 정보
 */
public class ModuleBannerInfo implements Parcelable {
    public String bannerImgUrl;  // 배너 이미지 URL
    public String landingType;  // Landing 종류 (VIDEO : 동영상, HTML : HTML LINK, EXTERNAL : 외부 LINK)
    public String landingTarget;  // Landing 대상 (LANDING_TYPE 에 따라 분기됨)
    public String bgColor;  // 배경 색

    /**
     * Must read the four strings in the order writeToParcel writes them, or fields swap.
     */
    protected ModuleBannerInfo(Parcel in) {
        bannerImgUrl = in.readString();
        landingType = in.readString();
        landingTarget = in.readString();
        bgColor = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances.
     */
    public static final Creator<ModuleBannerInfo> CREATOR = new Creator<ModuleBannerInfo>() {
        @Override
        public ModuleBannerInfo createFromParcel(Parcel in) {
            return new ModuleBannerInfo(in);
        }

        @Override
        public ModuleBannerInfo[] newArray(int size) {
            return new ModuleBannerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep this order (bannerImgUrl, landingType, landingTarget, bgColor) in step with the
        // constructor.
        parcel.writeString(bannerImgUrl);
        parcel.writeString(landingType);
        parcel.writeString(landingTarget);
        parcel.writeString(bgColor);
    }
}
