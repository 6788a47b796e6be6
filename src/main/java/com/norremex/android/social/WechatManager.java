/*
 * Wraps the WeChat open SDK for authorization and webpage sharing. The constructor creates an
 * IWXAPI and registers the app ID. login and share each send a request and set authPending.
 * onAuthCallback, called from elsewhere when a response arrives, reports onAuthResult once and
 * clears the flag. release unregisters and detaches the API.
 */
package com.norremex.android.social;

import android.app.Activity;
import android.graphics.Bitmap;

import com.norremex.android.R;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WechatManager {

	private final String tag = "WechatManager";

	public interface WechatListener {
		public void onNotInstalled();
		public void onAuthResult();
	}

	private WechatListener listener = null;
	private Activity activity = null;

	/**
	 * Private and never reassigned in this class, so share always sends scene 1.
	 */
	private boolean shareToTimeline = true;

	private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;

	/**
	 * Makes repeated callbacks after one request report only once; both login and share set it.
	 */
	private boolean authPending = false;

	public WechatManager(Activity activity, WechatListener listener){
		this.activity = activity;
		this.listener = listener;

		wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this.activity, this.activity.getString(R.string.wechat_app_id), false);
		wxApi.registerApp(this.activity.getString(R.string.wechat_app_id));
	}

	public void login(){
		if (!wxApi.isWXAppInstalled()) {
			this.listener.onNotInstalled();
		}else{
			com.tencent.mm.opensdk.modelmsg.SendAuth.Req req = new com.tencent.mm.opensdk.modelmsg.SendAuth.Req();
			// The scope asks for user-info access, and state is a fixed value echoed back in the
			// response.
			req.scope = "snsapi_userinfo";
			req.state = "none";
			wxApi.sendReq(req);
			authPending = true;
		}
	}

	public void onAuthCallback(){
		if(authPending){
			authPending = false;
			if(listener != null) listener.onAuthResult();
		}
	}

	public void share(final ShareContent shareContent){
		WXWebpageObject mp = new WXWebpageObject();
		mp.webpageUrl = shareContent.url;
		WXMediaMessage webPage = new WXMediaMessage(mp);
		webPage.title = shareContent.title;
		webPage.description = shareContent.summary;
		com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
		// Produces "webpage" followed by the current millisecond count, which gives each request
		// its own transaction ID.
		req.transaction = buildTransaction("webpage");
		req.message = webPage;
		req.scene = shareToTimeline ? 1 : 0;

		wxApi.sendReq(req);
		authPending = true;
	}

	/**
	 * Encodes as PNG, where the quality argument has no effect because PNG is lossless. The bitmap
	 * is recycled only after compress has written its bytes, and only when the caller asks, since
	 * a recycled bitmap can no longer be used.
	 */
	public static byte[] compressBitmap(Bitmap image, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			image.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public boolean isWechatInstalled(){
		return wxApi.isWXAppInstalled();
	}

	public void release(){
		if(wxApi != null){
			wxApi.unregisterApp();
			wxApi.detach();
		}
	}
}
