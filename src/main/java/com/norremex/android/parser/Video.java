/*
 * Models one video as delivered in server replies and lets Android pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in step, each handling the same
 * fields in the same order with matching types. CREATOR calls that constructor to rebuild a copy.
 * Only part of the fields travel: thumbnails, videoMeta, tags, user, pickers, videoCategory and
 * parentVideoCategory are not written, so a rebuilt copy has them null.
 */
package com.norremex.android.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Video implements Parcelable {
    public long videoId = -1;
    public ArrayList<String> videoIds = null;
    public String title = "";
    public long createdDate = -1;
    public long lastModifiedDate = -1;
    public String instantVideoUrl = "";
    public String uploadTime = "";
    public long viewCount = -1;
    public long pickCount = -1;
    public long commentCount = -1;
    public ArrayList<Thumbnails> thumbnails = null;
    public String fan = "";
    public String albumName = "";
    public String fullVideoUrl = "";
    public ArrayList<VideoMeta> videoMeta = null;
    public String videoCreatedTimestamp = "";
    public ArrayList<Tag> tags = null;
    public String videoDescription = "";
    public Profile user = null;

    public ArrayList<Profile> pickers = null;
    public String pickVideoYn = "";
    public String privacyPolicy = "";
    public String watchYn = "N";
    public String createdDateDisplay = "";

    public String viewCountDisplay = "";
    public String commentCountDisplay = "";
    public String pickCountDisplay = "";
    public String videoStatus = "";
    public String deleteYn = "";
    public String attachUrl = "";

    public String durationPlaytime = "";
    public String name = "";
    public String uno = "";

    public String advertisementLog = "";
    public String adExposureYn = "";

    public boolean isFan = false;
    public boolean isPick = false;
    public ArrayList<Product> products;

    public CategoryInfo videoCategory;
    public CategoryInfo parentVideoCategory;

    /**
     * Apart from the Parcel constructor this is the only one, and it sets pickVideoYn while
     * leaving every other field at its initial value.
     */
    public Video(String pickVideoYn) {
        this.pickVideoYn = pickVideoYn;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or dropping one
     * read without the matching write makes every later field read the wrong bytes.
     */
    protected Video(Parcel in) {
        videoId = in.readLong();
        // readSerializable returns Object, so the list is cast back without a type check, and a
        // list written as null comes back null.
        videoIds = (ArrayList<String>) in.readSerializable();
        title = in.readString();
        createdDate = in.readLong();
        lastModifiedDate = in.readLong();
        instantVideoUrl = in.readString();
        uploadTime = in.readString();
        viewCount = in.readLong();
        pickCount = in.readLong();
        commentCount = in.readLong();
        fan = in.readString();
        albumName = in.readString();
        fullVideoUrl = in.readString();
        videoCreatedTimestamp = in.readString();
        videoDescription = in.readString();
        pickVideoYn = in.readString();
        privacyPolicy = in.readString();
        watchYn = in.readString();
        createdDateDisplay = in.readString();
        viewCountDisplay = in.readString();
        commentCountDisplay = in.readString();
        pickCountDisplay = in.readString();
        videoStatus = in.readString();
        deleteYn = in.readString();
        attachUrl = in.readString();
        durationPlaytime = in.readString();
        name = in.readString();
        uno = in.readString();
        advertisementLog = in.readString();
        adExposureYn = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads as true.
        isFan = in.readByte() != 0;
        isPick = in.readByte() != 0;
        // products is the last value in the parcel, matching the final write.
        products = (ArrayList<Product>) in.readSerializable();
    }

    /**
     * Android looks up this static field by name to rebuild Video objects from a Parcel, and
     * newArray supplies typed arrays of the requested size.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout. For example, videoId is the first long, then
     * videoIds as a serialized list, then title, and the Parcel constructor reads them back in
     * that same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(videoId);
        dest.writeSerializable(videoIds);
        dest.writeString(title);
        dest.writeLong(createdDate);
        dest.writeLong(lastModifiedDate);
        dest.writeString(instantVideoUrl);
        dest.writeString(uploadTime);
        dest.writeLong(viewCount);
        dest.writeLong(pickCount);
        dest.writeLong(commentCount);
        dest.writeString(fan);
        dest.writeString(albumName);
        dest.writeString(fullVideoUrl);
        dest.writeString(videoCreatedTimestamp);
        dest.writeString(videoDescription);
        dest.writeString(pickVideoYn);
        dest.writeString(privacyPolicy);
        dest.writeString(watchYn);
        dest.writeString(createdDateDisplay);
        dest.writeString(viewCountDisplay);
        dest.writeString(commentCountDisplay);
        dest.writeString(pickCountDisplay);
        dest.writeString(videoStatus);
        dest.writeString(deleteYn);
        dest.writeString(attachUrl);
        dest.writeString(durationPlaytime);
        dest.writeString(name);
        dest.writeString(uno);
        dest.writeString(advertisementLog);
        dest.writeString(adExposureYn);
        // Each boolean is written as the byte 1 or 0 and read back by comparing with zero.
        dest.writeByte((byte) (isFan ? 1 : 0));
        dest.writeByte((byte) (isPick ? 1 : 0));
        dest.writeSerializable(products);
    }
}
