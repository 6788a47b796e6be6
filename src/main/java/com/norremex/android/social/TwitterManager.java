/*
 * Shares a summary and URL through TweetComposer's intent and reports the outcome to a
 * TwitterListener. share starts the intent under REQUEST_CODE_SHARE. The host activity must
 * forward onActivityResult here for any result to be reported.
 */
package com.norremex.android.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norremex.android.util.CommonUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class TwitterManager {
	
	private final String tag = "TwitterManager";
	
	public interface TwitterListener {
		public void onShareSuccess();
		public void onShareFailed();
	}
	
	private TwitterListener listener = null;
	private Activity activity = null;
	
	/**
	 * Matched in onActivityResult; results with other codes are ignored here.
	 */
	private static final int REQUEST_CODE_SHARE = 100;
	
	public TwitterManager(Activity activity, TwitterListener listener){
		this.activity = activity;
		this.listener = listener;
	}

	public void share(ShareContent shareContent){
		Intent intent = null;
		try {
			// new URL throws MalformedURLException for an empty or scheme-less url, such as
			// ShareContent's default empty string. In that case onShareFailed is called and
			// nothing is started.
			intent = new TweetComposer.Builder(activity)
			.text(shareContent.summary).url(new URL(shareContent.url)).createIntent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (listener != null) listener.onShareFailed();
			return;
		}
		activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == REQUEST_CODE_SHARE) {
			// In this case neither listener method runs, so the caller is told nothing.
			if(!isTwitterInstalled()) {
				CommonUtils.logDebug(tag, "트위터 없음 : 공유 결과 받을 수 없음");
			}else{
				// Any code other than RESULT_OK, including a cancel, counts as a failure.
				if(this.activity.RESULT_OK == resultCode) {
					CommonUtils.logDebug(tag, "트윗 공유 성공");
					if (listener != null) listener.onShareSuccess();
				}else{
					CommonUtils.logDebug(tag, "트윗 공유 실패");
					if (listener != null) listener.onShareFailed();
				}
			}
		}
	}
	
	private boolean isTwitterInstalled() {
		PackageManager pm = activity.getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
