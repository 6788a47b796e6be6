/*
 * Holds one recorded video's file path and time, plus a thumbnail decoded from that path, and can
 * be passed between components as a Parcelable. Only path and time are written to a Parcel, so an
 * instance rebuilt from one has a null thumbnail until refreshThumbnail or setThumbnail supplies
 * it.
 */
package com.norremex.android.list.recordvideo;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class RecordedVideoInfo implements Parcelable {
	private String path = "";
	private long time = 0;
	private Bitmap thumbnail = null;
	
	public RecordedVideoInfo() {
		
	}
	
	public RecordedVideoInfo(String path, long time) {
		this.path = path;
		this.time = time;
		// ThumbnailUtils decodes a frame from the file here, on the calling thread; it returns
		// null when no frame can be read, and getThumbnail then returns null.
		thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
	
	public RecordedVideoInfo(Parcel in)  {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	private void readFromParcel(Parcel in)  {
		// Reads must follow the order writeToParcel uses: path first, then time.
		path = in.readString();
		time = in.readLong();
    }
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeLong(time);
	}
	
	public static final Parcelable.Creator<RecordedVideoInfo> CREATOR = new Parcelable.Creator<RecordedVideoInfo>() {

        @Override
        public RecordedVideoInfo[] newArray(int size) {
            return new RecordedVideoInfo[size];
        }

        @Override
        public RecordedVideoInfo createFromParcel(Parcel in) {
            return new RecordedVideoInfo(in);
        }

    };
    
    public String getPath() {
		return this.path;
	}
	
	public long getTime() {
		return this.time;
	}
	
	public Bitmap getThumbnail() {
		return this.thumbnail;
	}
	
	public void setPath(String path) {
		this.path = path;
		this.thumbnail = ThumbnailUtils.createVideoThumbnail(this.path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setThumbnail(Bitmap thumb) {
		this.thumbnail = thumb;
	}
	
	public void refreshThumbnail() {
		// Skips decoding while the path is still the empty default from the no-argument
		// constructor, keeping whatever thumbnail is already set.
		if (!"".equals(this.path)) {
			this.thumbnail = ThumbnailUtils.createVideoThumbnail(this.path, MediaStore.Images.Thumbnails.MINI_KIND);
		}
	}
}
