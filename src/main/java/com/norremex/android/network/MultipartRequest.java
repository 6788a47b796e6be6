/*
 * Uploads one optional file and a set of text fields as a multipart/form-data POST over HTTPS on
 * its own worker thread. start runs the same message cycle as HttpRequest. A Looper thread handles
 * MSG_START by calling upload, which streams the body and posts MSG_SUCCESS with the response text
 * or MSG_ERROR with a failure message. That result is forwarded to the caller's
 * HttpResponseHandler before release quits the loop. The URL and boundary are fixed in the
 * constructor, and setFile and addParam must be called before start.
 */
package com.norremex.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.norremex.android.membership.LoginInfo;
import com.norremex.android.util.CommonUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class MultipartRequest {
    /**
     * Same values as HttpRequest's codes, so one HttpResponseHandler handles both request types.
     */
    public static final int MSG_SUCCESS = 1011;
    public static final int MSG_ERROR = 2011;
    public static final int MSG_START = 3011;

	private final String boundary;
	
	private final String TAG = "MultipartRequest";
	private final String crlf = "\r\n";
	private Context mContext = null;
	private HttpURLConnection mConn = null;
	private String url;
	private Thread mThread = null;
	private Looper mThreadLooper = null;
	private Handler mHandler = null;
	/**
	 * Checked at the top of every handled message. Once set, the next message releases the thread
	 * without forwarding a result.
	 */
	private boolean mCancelled = false;

	private final String firstBoundaryLine;
	private StringBuffer scratch;
	private OutputStream outputStream;
	private PrintWriter writer;
	/**
	 * Each entry becomes one text part, in HashMap iteration order.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private File file;
	private String fieldName;

	private StringBuffer textBuffer;
	private StringBuffer auxBuffer;

	private String extra;
	
	/**
	 * The url must be https, since upload casts the connection to HttpsURLConnection.
	 */
	public MultipartRequest(Context context, String url, String extra) {
		this.extra = extra;
		this.url = url;
		this.mContext = context;

		// A clock reading of 1234 gives ===1234===, and each part then opens with --===1234===.
		// Body content must not contain this text.
		boundary = "===" + System.currentTimeMillis() + "===";
		firstBoundaryLine = "--" + boundary + crlf;

		scratch = new StringBuffer();
	}
	
	/**
	 * Add a key/value pair to the request. 
	 * 
	 * @param key		The key
	 * @param value		The value
	 */
	public void addParam(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Add a file to the request.
	 *
	 * @param fieldName	The form field name of the file
	 * @param file		The file to upload
	 */
	public void setFile(String fieldName, File file) {
		// Only one file is kept, and a later call replaces it. With no file set, only the text
		// fields are sent.
		this.fieldName = fieldName;
		this.file = file;
	}
	
	/**
	 * Called from upload's finally block and again from release. The null check makes the second
	 * call do nothing.
	 */
	private synchronized void disconnect2() {
		CommonUtils.logDebug(TAG, "disconnect()");
        
		try
		{
			if ( this.mConn != null )
			{
				this.mConn.disconnect();
				this.mConn = null;
			}
		}
		catch ( Exception e ) {
			CommonUtils.logDebug(TAG, "disconnect exception=" + e.toString());
		}
	}

	/**
	 * A call while mThread is set only logs and starts nothing.
	 */
	public void start(final HttpResponseHandler responseHandler) {
		// create background thread
		if ( mThread == null )
		{
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// prepare must precede the Handler creation, because the no-argument Handler
					// binds to this thread's Looper. The looper is saved so release can quit it.
					Looper.prepare();
					mThreadLooper = Looper.myLooper();
					CommonUtils.logDebug(TAG, "set mThreadLooper=" + mThreadLooper);
					
					mHandler = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							// A cancel that lands before the result message is handled drops the
							// result, and the caller's handler is never called.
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
									upload();
									break;
								}
								case MSG_SUCCESS :
								case MSG_ERROR :
								{
									if ( responseHandler != null && responseHandler.handler != null ) {
										// A fresh Message is obtained from the caller's handler,
										// with what and obj carried over.
										Message nMsg = responseHandler.handler.obtainMessage(msg.what, msg.obj);
										responseHandler.handler.sendMessage(nMsg);
									}
									release();
									break;
								}
							}
						}
					};
					// Queued before loop() starts, so upload is the first thing the loop runs.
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
	 * Same field layout as HttpRequest.buildUserAgent, using the stored context. If SSID encoding
	 * throws, that field is left empty.
	 */
	private String buildUserAgent() {
		String ua = "";

		if ( mContext != null )
		{
			StringBuilder sb = new StringBuilder();
			sb.append("sampleapp");
			sb.append("/");
			sb.append("ANDROID");
			sb.append("/");
			sb.append(android.os.Build.VERSION.RELEASE);
			sb.append("/");
			sb.append(CommonUtils.getNetworkType(mContext));
			String model = URLEncoder.encode(android.os.Build.MODEL);
			sb.append("/");
			sb.append(model);
			sb.append("/");
			try {
				sb.append(URLEncoder.encode(CommonUtils.getWifiSsid(mContext), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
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
		CommonUtils.logDebug("MultipartRequest", "user-agent : " + ua);
		return ua;
	}

	public void cancel() {
		mCancelled = true;
	}
	
	/**
	 * Quitting the looper makes loop() return so the thread ends. Clearing mThread lets start run
	 * again.
	 */
	private void release()
	{
		disconnect2();
		
		if ( mThreadLooper != null )
		{
			mThreadLooper.quit();
			mThreadLooper = null;
			mThread = null;
		}
	}

	/**
	 * Runs on the worker thread from MSG_START. It writes the file part first, then one part per
	 * parameter, then the closing boundary, and only afterwards reads the response, posting one
	 * result message and disconnecting in finally.
	 */
	public void upload() {
		String response = "";
		int responseCode = 999;
		Message msg;

		try {
			URL iUrl = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) iUrl.openConnection();
			HostnameVerifier hostnameVerifier;

			hostnameVerifier = new HostnameVerifier() {
				// Only the production API host passes, using the same substring test as
				// HttpRequest. No debug host rewrite happens in this class.
				@Override
				public boolean verify(String s, SSLSession sslSession) {
					// the certificate must match the host, and the host must be the API host
					if (HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
							&& "https://api.service.example".contains(s)) {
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
			mConn = conn;
			mConn.setDoInput(true);
			mConn.setDoOutput(true);
			mConn.setUseCaches(false);
			// 30-second limits here, against 18 seconds in HttpRequest.
			mConn.setReadTimeout(30000);
			mConn.setConnectTimeout(30000);
			mConn.setRequestMethod("POST");
			mConn.setRequestProperty("User-Agent", buildUserAgent());
			mConn.setRequestProperty("Connection", "Keep-Alive");
			mConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// All headers must be set before getOutputStream below opens the connection.
			AuthHeaders.addBasicAuth(conn, mContext);

			// Opening the stream connects, so the later connect() adds nothing.
			DataOutputStream outputStream = new DataOutputStream(mConn.getOutputStream());
			if (file != null) {
				FileInputStream fileInputStream = new FileInputStream(file);
				try {
				String filePath = file.getAbsolutePath();
				// The filename sent is the last path segment: /sdcard/a/photo.jpg gives photo.jpg.
				String[] path_array = file.getAbsolutePath().split("/");
				int index = path_array.length - 1;
				outputStream.writeBytes("--" + boundary + "\r\n");
				outputStream.writeBytes("Content-Disposition: form-data; name=\"" + this.fieldName + "\"; filename=\"" + path_array[index] + "\"\r\n");
				outputStream.writeBytes("Content-Type: " + getMimeType(filePath) + "\r\n");
				outputStream.writeBytes("Content-Transfer-Encoding: binary\r\n");
				outputStream.writeBytes("\r\n");
				// Each read asks for at most 1 MiB or what available() reports. A 2.5 MiB file is
				// read as 1 MiB, 1 MiB and 0.5 MiB, then a zero-length read returns 0 and ends the
				// loop. An empty file gets a zero-length buffer and skips the loop.
				int bytesAvailable = fileInputStream.available();
				int maxBufferSize = 1024 * 1024;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
				// CRLF ends the file data before the next boundary line.
				outputStream.writeBytes("\r\n");
				} finally {
					fileInputStream.close();
				}
			}
			for (String key : params.keySet()) {
				String value = params.get(key);
				outputStream.writeBytes("--" + boundary + "\r\n");
				outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
				outputStream.writeBytes("Content-Type: text/plain; charset=\"utf-8\"\r\n");
				outputStream.writeBytes("\r\n");
				// Values are written as UTF-8 bytes, whereas writeBytes, used for the headers,
				// keeps only the low byte of each char.
				outputStream.write(value.getBytes(Charset.forName("UTF-8")));
				outputStream.writeBytes("\r\n");
			}
			// The trailing '--' after the boundary marks the end of the multipart body.
			outputStream.writeBytes("--" + boundary + "--\r\n");
			outputStream.flush();
			outputStream.close();

			mConn.connect();

			responseCode = mConn.getResponseCode();
			// Only 200 counts as success. Any other code is reported with the code in the message.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				// parse on success
				BufferedReader rd = new BufferedReader(new InputStreamReader(mConn.getInputStream(), "utf-8"));
				String line = "";
				while ((line = rd.readLine()) != null) {
					// Lines are joined without separators, so line breaks in the body are lost.
					response += line;
				}
				CommonUtils.logDebug("MultipartRequest", "read complete");
				rd.close();
				CommonUtils.logDebug(TAG, "reader close");
				msg = mHandler.obtainMessage(MultipartRequest.MSG_SUCCESS, response);
			} else {
				// The numeric code goes in parentheses, so a 500 reply ends with (500).
				msg = mHandler.obtainMessage(MultipartRequest.MSG_ERROR, "네트워크 통신이 실패 하였습니다(" + responseCode + ")");
			}
			mHandler.sendMessage(msg);
			CommonUtils.logDebug("MultipartRequest", "request=" + url + "\nResponse Code=" + responseCode);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			// Each catch posts the same failure text marked F, C or 1 by exception kind.
			msg = mHandler.obtainMessage(MultipartRequest.MSG_ERROR, "네트워크 통신이 실패 하였습니다(F)");
			mHandler.sendMessage(msg);
		}
		catch (ConnectException e) {
			e.printStackTrace();
			msg = mHandler.obtainMessage(MultipartRequest.MSG_ERROR, "네트워크 통신이 실패 하였습니다(C)");
			mHandler.sendMessage(msg);
		}catch (Exception e) {
			e.printStackTrace();
			msg = mHandler.obtainMessage(MultipartRequest.MSG_ERROR, "네트워크 통신이 실패 하였습니다(1)");
			mHandler.sendMessage(msg);
		}
		finally {
			// Runs after success or any caught exception, before the result message is handled.
			disconnect2();
		}
	}

	/**
	 * Returns the MIME type registered for the path's extension, or null when none is known.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}

}
