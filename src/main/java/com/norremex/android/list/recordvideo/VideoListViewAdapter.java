/*
 * Shows a list of RecordedVideoInfo items as thumbnail cells in a RecyclerView with no header or
 * footer, and handles taps on them. Binding stores each cell's content position and view holder as
 * view tags, and one shared click listener reads them back to either open PreviewPlayerActivity on
 * the whole list at that index or delete the video's file. A successful delete removes the item
 * and, when a Handler is set, reports the deleted video's time to it as a MSG_VIDEO_DELETED
 * message.
 */
package com.norremex.android.list.recordvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norremex.android.R;
import com.norremex.android.camera.CameraConfig;
import com.norremex.android.camera.PreviewPlayerActivity;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoListViewAdapter extends HeaderRecyclerViewAdapter {

	private final String tag = "VideoListViewAdapter";
	
	private Context context = null;
	/**
	 * The caller's list object itself, so additions and removals here change that same list; null
	 * counts as empty in getContentCount.
	 */
	private ArrayList<RecordedVideoInfo> videoList = null;
	/**
	 * Optional; when null, deletes still happen but no message is sent.
	 */
	private Handler handler = null;
		
	public VideoListViewAdapter(Context ctx, ArrayList<RecordedVideoInfo> data) { 
		this.context = ctx;
		this.videoList = data;
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}

	public class VideoViewHolder extends RecyclerView.ViewHolder {
		public ImageView deleteButton = null;
		public ImageView thumbnailImage = null;
		public FrameLayout itemArea = null;
		public int position = 0;
		
		public VideoViewHolder(View itemView) {
			super(itemView);
			itemArea = (FrameLayout) itemView.findViewById(R.id.recorded_item_area);
			thumbnailImage = (ImageView) itemView.findViewById(R.id.recorded_item_image);
			deleteButton = (ImageView) itemView.findViewById(R.id.recorded_item_delete);
		}
	}
	
	@Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int content_viewType) {

        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_recorded_video, parent, false);
        // Width wraps the cell's content while height fills the RecyclerView.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT
        ));

        return new VideoViewHolder(itemView);
    }
    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int content_position) {
    	
    	VideoViewHolder target = (VideoViewHolder) holder;
    	
    	if (target != null) {
    		target.position = content_position;
    		// Position and holder are stored on each clickable view under keys -1 and -2 so the
    		// single shared listener can tell which item was tapped; they are rewritten on every
    		// bind, so a recycled view does not keep an old index.
    		target.itemArea.setOnClickListener(itemClickListener);
    		target.itemArea.setTag(-1, content_position);
    		target.itemArea.setTag(-2, target);
    		RecordedVideoInfo info = videoList.get(content_position);
    		target.thumbnailImage.setImageBitmap(info.getThumbnail());
    		target.thumbnailImage.setOnClickListener(itemClickListener);
    		target.thumbnailImage.setTag(-1, content_position);
    		target.thumbnailImage.setTag(-2, target);
    		target.deleteButton.setOnClickListener(itemClickListener);
    		target.deleteButton.setTag(-1, content_position);
    		target.deleteButton.setTag(-2, target);
    	}
    }

    @Override
    public int getContentItemType(int position) {
        // Every content item uses this one view type, which is why bindContentViewHolder can
        // always cast to VideoViewHolder.
        return 0;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int header_viewType) {
        return null;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int header_position) {  }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int footer_viewType) {
        return null;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int footer_position) {
    	
    }

    @Override
    public int getContentCount() {
        return (videoList != null ? videoList.size() : 0);
    }
    
    public void addVideo(RecordedVideoInfo data) {
    	if (data != null) {
    		videoList.add(data);
    	}
    	notifyItemInserted(videoList.size()-1);
    }
    
    public void setVideoList(ArrayList<RecordedVideoInfo> data) {
    	// Replaces the held list reference and rebinds every item.
    	videoList = data;
    	notifyDataSetChanged();
    }


	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Position saved at the last bind; after a delete the full refresh below rebinds every
			// cell, so the remaining cells pick up their shifted positions.
			int pos = (int)v.getTag(-1);
			CommonUtils.logDebug(tag, "onclick pos : " + pos);
			VideoViewHolder holder = (VideoViewHolder) v.getTag(-2);
			
			if (holder != null) {
				switch (v.getId()) {
					case R.id.recorded_item_image:
						CommonUtils.logDebug(tag, "Thumbnail clicked");
						Intent intent = new Intent(context, PreviewPlayerActivity.class);
						// Items are parcelled, so the preview screen gets each video's path and
						// time but no thumbnail.
						intent.putParcelableArrayListExtra("videos", videoList);
						intent.putExtra("index", pos);
						// Only an Activity can start another for a result; with any other Context
						// the tap only logs.
						if (context instanceof Activity) {
							((Activity)context).startActivityForResult(intent, CameraConfig.Codes.REQUEST_PREVIEW);
						}
						break;
						
					case R.id.recorded_item_delete: 
					CommonUtils.logDebug(tag, "Delete btn clicked");
						// Guards against a stale position past the end of the list.
						if (pos < videoList.size()) {
							File deleteFile = new File(videoList.get(pos).getPath());
							if (deleteFile != null) {
								if (deleteFile.delete()) {
									CommonUtils.logDebug(tag, "Deleted " + videoList.get(pos).getPath());
									
									if (handler != null) {
										Bundle b = new Bundle();
										// The time is read before the item is removed below, since
										// after removal index pos refers to another item or none.
										b.putLong("time", videoList.get(pos).getTime());
										Message msg = handler.obtainMessage();
										msg.what = CameraConfig.Codes.MSG_VIDEO_DELETED;
										msg.setData(b);
										handler.sendMessage(msg);									
									}
									
									videoList.remove(pos);
								} else {
									CommonUtils.logDebug(tag, "can't delete");
								}
							}								
							// Runs whether or not the file was deleted, so every cell is refreshed
							// in both cases.
							notifyDataSetChanged();
						}
						break;
						
					default: break;
				}
			}
		}
	};	
}
