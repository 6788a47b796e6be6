/*
 * Turns the result codes forwarded by HttpRequest and MultipartRequest into onSuccess or onError
 * calls, with the payload cast to String.
 */
package com.norremex.android.network;

import android.os.Handler;
import android.os.Message;

public class HttpResponseHandler {

	private final String TAG = "HttpResponseHandler";
	
	/**
	 * Binds to the Looper of the thread that constructs this object, so callbacks run there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case HttpRequest.MSG_START:
				break;
			case HttpRequest.MSG_SUCCESS: {
				onSuccess((String)msg.obj);
				break;
			}
			case HttpRequest.MSG_ERROR: {
				onError((String)msg.obj);
				break;
			}
			}
		}
	};

	public void onSuccess(String response) {};
	public void onError(String message) {};

}
