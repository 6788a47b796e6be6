/*
 * Wraps the Tencent SDK for QQ login and sharing. The constructor creates a static Tencent
 * instance from the app ID resource. Login and forwarded activity results go to the
 * BaseUiListener, while share results go to the separate IUiListener. share builds a parameter
 * Bundle and either posts shareToQQ to the SDK's main handler or, in multi-image mode, calls
 * shareToQzone directly; release frees the SDK and clears the static field.
 */
package com.norremex.android.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norremex.android.R;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QqManager {

	public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

	private final String tag = "QQManager";

	/**
	 * Static, so creating another QqManager replaces the instance every manager uses, and release
	 * on any of them clears it for all.
	 */
	public static Tencent tencent;
	private Activity activity = null;
	private BaseUiListener listener = null;

	public com.tencent.connect.UserInfo qqShareHandler = null;
	private IUiListener uiListener = null;
	// req_type: 5 shares a local image, 2 shares audio
	private int shareType = 1;
	private int flags = 0;
	private boolean useMultiImage = false;

	public QqManager(Activity activity, BaseUiListener listener, IUiListener listener2){
		this.activity = activity;
		this.listener = listener;
		this.uiListener = listener2;
		
		tencent = Tencent.createInstance(this.activity.getResources().getString(R.string.qq_app_id), this.activity);
	}
	
	public void login(){
		tencent.login(activity, "all", listener);
	}

	/**
	 * Only these two request codes are handed to the SDK, which delivers their results to
	 * listener; any other code is ignored.
	 */
	public void onActivityResult(final int requestCode, int resultCode, final Intent data){
		if( requestCode == 11101 ||
				requestCode == 10102){
			Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		}
	}

	/**
	 * With the defaults shareType 1 and useMultiImage false, the bundle carries title, targetUrl,
	 * summary, imageUrl, appName, req_type 1 and cflag 0, and then goes to postShare.
	 */
	public void share(ShareContent shareContent){
		if(!useMultiImage){
			Bundle params = new Bundle();
			if(shareType != 5){
				params.putString("title", shareContent.title);
				params.putString("targetUrl", shareContent.url);
				params.putString("summary", shareContent.summary);
			}

			if(shareType == 5){
				params.putString("imageLocalUrl", shareContent.imageUrl);
			}else{
				params.putString("imageUrl", shareContent.imageUrl);
			}

			params.putString( ((shareType == 5) ? "imageLocalUrl" : "imageUrl"), shareContent.imageUrl);
			params.putString("appName", activity.getString(R.string.app_name));
			params.putInt("req_type", shareType);
			params.putInt("cflag", flags);
			if (shareType == 2) {
				params.putString("audio_url", "Audio Url");
			}
			if ((flags & 1) != 0 || (flags & 2) == 0) {
			}
			postShare(params);

		}else{
			// Qzone takes images as a list, built here from the single imageUrl.
			Bundle params = new Bundle();
			ArrayList<String> imagesUrl = new ArrayList<String>();
			imagesUrl.add(shareContent.imageUrl);

			params.putString("appName", activity.getString(R.string.app_name));
			params.putString("title", shareContent.title);
			params.putString("summary", shareContent.summary);
			params.putString("targetUrl", shareContent.url);
			params.putStringArrayList("imageUrl", imagesUrl);
			tencent.shareToQzone(activity, params, uiListener);
		}
	}

	/**
	 * Runs the share on the SDK's main handler; the null check covers release clearing the static
	 * instance before the posted task runs.
	 */
	private void postShare(final Bundle params){
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {

				if (null != tencent) {
					tencent.shareToQQ(activity, params, uiListener);
				}
			}

		});
	}

	/**
	 * Uses the Context it is given rather than the stored activity; true only when the QQ package
	 * is found.
	 */
	public boolean isQqInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE_NAME,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void release(){
		if(tencent != null){
			tencent.releaseResource();
			tencent = null;
		}
	}
}
