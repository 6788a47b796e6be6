/*
 * Video item of a home module that Android passes as a Parcel. writeToParcel writes videoId as a
 * long and then five strings. The protected constructor reads them back in exactly that order.
 * CREATOR gives the framework that constructor for single objects and sizes arrays for batches.
 */
package com.norremex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 모듈 동영상 항목 정보
 */
public class ModuleVideoInfo implements Parcelable {
    public long videoId;  // 동영상 id
    public String title;  // 제목
    public String creatorName;  // 크리에이터 이름
    public String thumbnailImgUrl;  // 썸네일 이미지 URL
    public String bgColor;  // 배경색
    public String durationPlaytime;  // 재생시간 (HH:mm:ss 형식)

    /**
     * The order must mirror writeToParcel. Reading durationPlaytime before bgColor, for example,
     * would swap the two values without any error.
     */
    protected ModuleVideoInfo(Parcel in) {
        videoId = in.readLong();
        title = in.readString();
        creatorName = in.readString();
        thumbnailImgUrl = in.readString();
        bgColor = in.readString();
        durationPlaytime = in.readString();
    }

    public static final Creator<ModuleVideoInfo> CREATOR = new Creator<ModuleVideoInfo>() {
        @Override
        public ModuleVideoInfo createFromParcel(Parcel in) {
            return new ModuleVideoInfo(in);
        }

        @Override
        public ModuleVideoInfo[] newArray(int size) {
            return new ModuleVideoInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptor is among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused, and null strings pass through, since Parcel.writeString
     * accepts null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(videoId);
        parcel.writeString(title);
        parcel.writeString(creatorName);
        parcel.writeString(thumbnailImgUrl);
        parcel.writeString(bgColor);
        parcel.writeString(durationPlaytime);
    }
}
