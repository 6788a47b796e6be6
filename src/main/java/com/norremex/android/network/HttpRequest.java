/*
 * Runs one form-encoded HTTPS request on its own worker thread and reports the outcome through
 * message codes. start creates a thread with a Looper and a Handler bound to it, then posts
 * MSG_START. Handling that message calls sendRequest synchronously, which posts MSG_SUCCESS with
 * the response body or MSG_ERROR with a localized message back to the same Handler. That second
 * message is forwarded to the caller's HttpResponseHandler, and release then tears down the
 * connection and quits the loop. Parameters must be added with addParam before start, because
 * cleanup clears and drops the map once the request finishes.
 */
package com.norremex.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norremex.android.AppConfig;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.util.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpRequest {
	/**
	 * HttpResponseHandler switches on these same values, and MultipartRequest uses identical
	 * numbers, so one handler serves both request types.
	 */
	public static final int MSG_SUCCESS = 1011;
	public static final int MSG_ERROR = 2011;
	public static final int MSG_START = 3011;

	private final String TAG = "HttpRequest";
	/**
	 * In milliseconds, and applied to both connecting and reading, so each phase may wait up to 18
	 * seconds.
	 */
	private final int TIMEOUT = 18000;
	private Context mContext = null;
	/**
	 * Set by sendRequest once the connection is configured and cleared by cleanup.
	 */
	private HttpURLConnection mConn = null;
	private Thread mThread = null;
	private Looper mThreadLooper = null;
	private Handler mHandler = null;
	public enum RequestMethod { SEND_GET, SEND_POST }
	/**
	 * Checked at the top of every handled message. Once set, the next message releases the thread
	 * without calling the caller's handler.
	 */
	private boolean mCancelled = false;
	/**
	 * Payload of every MSG_ERROR. It stays empty when the context is null or the string resource
	 * lookup throws.
	 */
	private String mErrorMsg = "";

	/**
	 * A repeated key keeps only the last value, since HashMap.put replaces it.
	 */
	private HashMap<String, String> mParams = new HashMap<String, String>();

	public HttpRequest(Context context) {
		mContext = context;
	}

	
	/**
	 * Add a key/value pair to the request. 
	 * 
	 * @param k		The key
	 * @param v		The value
	 */
	public void addParam(String k, String v)
	{
		mParams.put(k, v);
	}

	
	/**
	 * Builds a slash-separated device string: app name, platform, OS release, network type, model,
	 * Wi-Fi SSID, build incremental, app version, locale, and the user number when logged in. The
	 * list always ends with a slash, so a logged-out user gives a value ending in '/'. A null
	 * context yields an empty string.
	 */
	public static String buildUserAgent(Context context) {
		String ua = "";
		
		if ( context != null )
		{
			StringBuilder sb = new StringBuilder();
			sb.append("sampleapp");
			sb.append("/");
			sb.append("ANDROID");
			sb.append("/");
			sb.append(android.os.Build.VERSION.RELEASE);
			sb.append("/");
			sb.append(CommonUtils.getNetworkType(context));
			// URLEncoder turns a space into '+' and a slash into %2F, so a model such as "Pixel 7"
			// appears as Pixel+7 and never splits a field.
			String model = URLEncoder.encode(android.os.Build.MODEL);
			sb.append("/");
			sb.append(model);
			sb.append("/");
			try {
				// If encoding throws, the SSID field is left empty and the next separator still
				// follows.
				sb.append(URLEncoder.encode(CommonUtils.getWifiSsid(context), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sb.append("");
			}
			sb.append("/");
			sb.append(android.os.Build.VERSION.INCREMENTAL);
			sb.append("/");
			sb.append("1.2.0");
			sb.append("/");
			sb.append(CommonUtils.getLocaleString());
			sb.append("/");
			if ( LoginInfo.getInstance().isLoggedIn() ) {
				sb.append(LoginInfo.getInstance().uno);
			}

			ua = sb.toString();
		}

		CommonUtils.logDebug("HttpRequest", "user-agent : " + ua);
		return ua;
	}

	
	
	/**
	 * Encodes the parameters as a URL-encoded key=value string joined by '&'.
	 * 
	 * @return		The encoded parameters
	 */
	private String encodeParams(RequestMethod httpAction) {
		// Keys are appended as given and only values are URL-encoded. Order follows HashMap
		// iteration, not the order of addParam calls: values a="x y" and b="1" give a=x+y&b=1 or
		// b=1&a=x+y.
		StringBuilder data = new StringBuilder();
		String enc = null;

		for (String key: mParams.keySet()) {
			enc = mParams.get(key);
			// If encoding throws, the value is appended exactly as stored.
			try {
				enc = URLEncoder.encode(enc, "utf-8"); // use utf-8 here
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	        
			data.append(key + "=" + enc + "&");
		}
		
		// An empty map yields an empty string with nothing to trim.
		if ( data.length() > 0 ) {
			data.deleteCharAt(data.length()-1);	// remove trailing &
		}

		return data.toString();
	}
	
    /**
     * Runs on the worker thread from the MSG_START case. It blocks until the response is read,
     * then posts MSG_SUCCESS or MSG_ERROR to mHandler and calls cleanup in its finally block.
     */
    private void sendRequest(String url, RequestMethod action)
	{
		// In debug mode the production host prefix is swapped for the dev host before any query
		// string is appended.
		if (AppConfig.getInstance().isDebugMode()) {
			url = url.replace("https://api.service.example", "https://dev-api.service.example");
		}

		
		String response = "";
		int responseCode = 999;
		
		try {
			if (mContext != null)
				mErrorMsg = mContext.getString(R.string.network_error_request_signal);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String url2 = url;
		String encoded = null;
		String httpMethod = null;

		try {
			// prepare request
			switch(action) {
				case SEND_GET : {
					encoded = encodeParams(action);
					// With no parameters the URL still ends in a bare '?'.
					url2 += "?" + encoded;
					httpMethod = "GET";
					break;
				}
				case SEND_POST : {
					encoded = encodeParams(action);
					httpMethod = "POST";
					break;
				}
				default: {
					encoded = encodeParams(action);
					httpMethod = "POST";
					break;
				}
			}
			
			URL iUrl = new URL(url2);
	    	// The cast assumes an https URL. An http URL raises ClassCastException, which reaches
	    	// the generic catch and is reported as MSG_ERROR.
	    	HttpsURLConnection conn = (HttpsURLConnection) iUrl.openConnection();
	    	
	    	HostnameVerifier hostnameVerifier;
	    	hostnameVerifier = new HostnameVerifier() {

				@Override
				public boolean verify(String s, SSLSession sslSession) {
					// the certificate must match the host, and the host must be one of the known API hosts
		    		if (HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
		    				&& ("https://api.service.example".contains(s)
                            || "https://dev-api.service.example".contains(s)
                            || "https://api.weixin.qq.com".contains(s))
                            ) {
		    			return true;
		    		} else {
		    			return false;
		    		}
				}
			};
	    	conn.setHostnameVerifier(hostnameVerifier);
	
	        // default trust managers validate the server certificate chain
	        SSLContext sc = SSLContext.getInstance("TLS");       
	        sc.init(null, null, new java.security.SecureRandom());
	        
	        conn.setSSLSocketFactory(sc.getSocketFactory());
	    	
	    	// Kept in the field so cleanup can disconnect it and the success path can read from
	    	// it.
	    	mConn = conn;
	    	conn.setConnectTimeout(TIMEOUT);
	    	conn.setReadTimeout(TIMEOUT);
	    	conn.setRequestProperty("Accept", "application/json");
	    	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"); // for POST
	    	conn.setRequestProperty("User-Agent", buildUserAgent(mContext));
	    	conn.setUseCaches(false);
	    	conn.setRequestMethod(httpMethod);
	    	conn.setDoInput(true);
	        // Output is enabled only for POST, matching the body write below.
	        if ( action == RequestMethod.SEND_POST ) {
	        	conn.setDoOutput(true);
	        } else {
	        	conn.setDoOutput(false);
	        }

	        // Headers go on before the body is written, because request properties cannot be
	        // changed once the output stream has opened the connection.
	        AuthHeaders.addBasicAuth(conn, mContext);

	        if ( encoded != null ) {
		        if ( action == RequestMethod.SEND_POST ) {
			        // write out POST parameters: UTF-8
		    		OutputStream os = new BufferedOutputStream(conn.getOutputStream());
		    		// Getting the output stream already opened the connection, so for POST the
		    		// later connect() has no further effect.
		    		os.write(encoded.getBytes("UTF-8"));
		    		os.close();
		        }
	        }
	
	        // open connection
			conn.connect();

	        // Only 200 counts as success. Any other code, including other 2xx values such as 204,
	        // posts MSG_ERROR with mErrorMsg, and no body is read.
	        responseCode = conn.getResponseCode();
	        Message msg;
	        if ( HttpURLConnection.HTTP_OK == responseCode ) {
	        	// parse on success
	            BufferedReader rd = new BufferedReader(new InputStreamReader(mConn.getInputStream(), "utf-8"));
	            String line = "";
	            // Lines are joined without separators: a body split over three lines as {, "a":1
	            // and } arrives as {"a":1}.
	            while ((line = rd.readLine()) != null) {
	            	response += line;
	            }
	            rd.close();

	            msg = mHandler.obtainMessage(HttpRequest.MSG_SUCCESS, response);
	        } else {
	        	// report error
	        	msg = mHandler.obtainMessage(HttpRequest.MSG_ERROR, mErrorMsg);
	        }
			// The message is handled after this method returns, on the next turn of the worker's
			// loop, which forwards it and releases the thread.
			mHandler.sendMessage(msg);		
            
            CommonUtils.logDebug(TAG, "request=" + url2 + "\nResponse Code=" + responseCode);
		} 
        catch (FileNotFoundException e) {
			// notify handlers
			CommonUtils.logDebug(TAG, "filenotfoundEx");
			// Every catch branch posts the same MSG_ERROR with mErrorMsg and differs only in the
			// debug text.
			Message msg = mHandler.obtainMessage(HttpRequest.MSG_ERROR, mErrorMsg);
			mHandler.sendMessage(msg);
		}
        catch (ConnectException e) {
			// notify handlers
			CommonUtils.logDebug(TAG, "connectEx");
			Message msg = mHandler.obtainMessage(HttpRequest.MSG_ERROR, mErrorMsg);
			mHandler.sendMessage(msg);
		} 
        catch (Exception e) {
			// notify handlers
        	CommonUtils.logDebug(TAG, "ex");
			Message msg = mHandler.obtainMessage(HttpRequest.MSG_ERROR, mErrorMsg);
			mHandler.sendMessage(msg);
		}
        finally {
        	// Disconnects and drops the parameters whether the request succeeded or threw.
        	cleanup();
        }

	}

    /**
     * Called at the end of sendRequest and again from release. The null checks make the second
     * call do nothing.
     */
    private synchronized void cleanup() {
		try
		{
			if ( mConn != null )
			{
				mConn.disconnect();
				mConn = null;
			}
			if ( mParams != null)
			{
				mParams.clear();
				mParams = null;
			}
		}
		catch ( Exception e ) {
			CommonUtils.logDebug(TAG, "disconnect exception=" + e.toString());
		}
	}

	/**
	 * url and action are captured by the worker's Handler and read only when MSG_START is handled.
	 * A call while mThread is set only logs and starts nothing.
	 */
	public void start(final String url, final RequestMethod action, final HttpResponseHandler responseHandler) {

		// create background thread
		if ( mThread == null )
		{
			mThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// prepare must run before the Handler is created, since the no-argument
					// Handler binds to the current thread's Looper. The looper is saved so release
					// can quit it.
					Looper.prepare();
					mThreadLooper = Looper.myLooper();
					
					mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							// A cancel that lands before the result message is handled drops that
							// result, so the caller's handler is never called. A request already
							// inside sendRequest still runs to the end.
							if ( mCancelled )
							{
								release();
								return;
							}

							switch(msg.what)
							{
							case MSG_START :
							{
								// kick off http request
								sendRequest(url, action);
								break;
							}
							case MSG_SUCCESS :
							case MSG_ERROR :
							{
								if ( responseHandler != null && responseHandler.handler != null ) {
									// A fresh Message is obtained from the caller's handler,
									// because msg belongs to this queue. what and obj are carried
									// over unchanged.
									Message nMsg = responseHandler.handler.obtainMessage(msg.what, msg.obj);
									responseHandler.handler.sendMessage(nMsg);
								}
								// Quitting the looper here lets Looper.loop return and the thread
								// end.
								release();
								break;
							}
							}
						}
					};
					
					// Queued before loop() starts, so it is the first message handled.
					mHandler.sendEmptyMessage(MSG_START);
					
					Looper.loop();
					
				}
			});
			mThread.setName("HttpRequest");
			mThread.start();
		}
		else
		{
			CommonUtils.logDebug(TAG, "HttpRequest does not support REUSE.");
		}

	}
	
	/**
	 * Takes effect only when the worker handles its next message.
	 */
	public void cancel() {
		mCancelled = true;
	}
	
	/**
	 * Runs on the worker thread from handleMessage. Clearing mThread after quitting the looper
	 * lets start run again on this instance.
	 */
	private void release()
	{
		cleanup();
		
		if ( mThreadLooper != null )
		{
			mThreadLooper.quit();
			mThreadLooper = null;
			mThread = null;
		}
	}
}
