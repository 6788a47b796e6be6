package com.norremex.android.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.norremex.android.PublicFunction;

/**
 * Javascript Interface: the page calls Interface.goMenu(menuId, itemId) to open an app screen.
 * menuId is a landing type and itemId its target, as PublicFunction.dispatchAction takes them.
 */
public class WebJsBridge {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public WebJsBridge(Context context) {
		this.context = context;
	}

	// Javascript calls arrive on a background thread, so the screen opens on the main thread.
	@JavascriptInterface
	public void goMenu(final String menuId, final String itemId) {
		handler.post(new Runnable() {
			public void run() {
				PublicFunction.dispatchAction(context, menuId, itemId);
			}
		});
	}
}
