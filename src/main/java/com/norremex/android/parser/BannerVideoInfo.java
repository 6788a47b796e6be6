/*
 * Home banner video entry that Android can pass between components as a Parcel. writeToParcel
 * writes videoId as a long and then five strings. The protected constructor reads them back in
 * that same order. CREATOR hands that constructor to the framework for single objects and sizes
 * arrays for batches.
 */
package com.norremex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 홈 배너 동영상 정보
 */
public class BannerVideoInfo implements Parcelable {
    public long videoId;  // 동영상 id
    public String bgColor;  // 배경색
    public String explanation;  // 설명
    public String titleTop;  // 제목 상단
    public String titleBottom;  // 제목 하단
    public String thumbnailImgUrl;  // 썸네일 이미지 URL

    /**
     * Reads must match writeToParcel field for field, because Parcel values carry no names.
     * Swapping two readString calls would silently put, say, titleTop into bgColor.
     */
    protected BannerVideoInfo(Parcel in) {
        videoId = in.readLong();
        bgColor = in.readString();
        explanation = in.readString();
        titleTop = in.readString();
        titleBottom = in.readString();
        thumbnailImgUrl = in.readString();
    }

    public static final Creator<BannerVideoInfo> CREATOR = new Creator<BannerVideoInfo>() {
        @Override
        public BannerVideoInfo createFromParcel(Parcel in) {
            return new BannerVideoInfo(in);
        }

        @Override
        public BannerVideoInfo[] newArray(int size) {
            return new BannerVideoInfo[size];
        }
    };

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, and null strings are allowed because Parcel.writeString
     * accepts null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(videoId);
        parcel.writeString(bgColor);
        parcel.writeString(explanation);
        parcel.writeString(titleTop);
        parcel.writeString(titleBottom);
        parcel.writeString(thumbnailImgUrl);
    }
}
