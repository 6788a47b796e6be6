/*
 * An activity that shows one event page in a CustomWebview with back, forward, top, refresh and
 * close buttons. onCreate reads the intent extras url, send_type and data, then binds the views,
 * configures the WebView and wires its listeners, and finally loads the page. data becomes a
 * URL-encoded key=value string that is sent as the POST body when send_type is SEND_POST and
 * appended as a query string otherwise. relogin updates the back and forward button images from
 * the WebView history, and is called after each button or back-key navigation and each finished
 * page.
 */
package com.norremex.android.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.ToastUtil;

import java.util.HashMap;

/**
 * 이벤트 페이지를 표시하는 액티비티
 */
public class EventWebviewActivity extends BaseActivity {
	private final String TAG = this.getClass().getSimpleName();

	private Context context;

	private HashMap<String, String> headers;

	private CustomWebview webView;

	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView upButton;
	private ImageView refreshButton;
	private ImageView closeButton;

	// 초기 URL
	private String url;
	
	// 요청 방식 (get or post)
	private HttpRequest.RequestMethod requestType;

	// 요청 파라미터 (없을 수 있음)
	private HashMap<String, String> data;
	
	/**
	 * headers is created here, before onCreate runs.
	 */
	public EventWebviewActivity() {
		headers = new HashMap<String, String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before bindViews, since findViewById searches it.
		this.setContentView(R.layout.activity_event_webview);
		this.context = this;

		// 전달된 아규먼트값을 읽는다.
		readArguments();

		// 객체 얻기
		bindViews();
		
		// 지정된 URL 페이지를 읽어들인다.
		loadPage();
	}

	/**
	 * 객체들을 얻어낸다.
	 */
	private void bindViews() {
		// The cast requires event_webview in the layout to be a CustomWebview.
		webView = (CustomWebview) findViewById(R.id.event_webview);
		backButton = (ImageView) findViewById(R.id.event_webview_backward_btn_img);
		forwardButton = (ImageView) findViewById(R.id.event_webview_forward_btn_img);
		upButton = (ImageView) findViewById(R.id.event_webview_up_btn_img);
		refreshButton = (ImageView) findViewById(R.id.event_webview_refresh_btn_img);
		closeButton = (ImageView) findViewById(R.id.event_webview_close_btn_img);
		
		// 웹뷰의 초기화를 진행한다.
		webView.configure();

		// 이전페이지로 돌아가기
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// relogin runs right after goBack so the button images follow the new history
				// position; onPageFinished calls it again once loading ends.
				if (webView.canGoBack()) {
					webView.goBack();
					relogin();
				}
			}
		});
		
		// 다음페이지로 이동
		forwardButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
					relogin();
				}
			}
		});
		
		// 스크롤 top 이동
		upButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Scrolling to the top also fires onScrolled with 0, which resets the up button
				// image.
				webView.scrollTo(0, 0);
			}
		});
		
		// 페이지 새로 읽기
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		// 창 닫기
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// 엑티비티 종료
				finish();
			}
		});
		
		// Javascript Interface 객체 지정 
		JavascriptBridge jsBridge = new JavascriptBridge(context);
		// Page scripts reach the bridge as window.Interface, e.g. Interface.goMenu(menuId,
		// itemId).
		webView.addJavascriptInterface(jsBridge, "Interface");
		
		// WebViewClient 객체 지정
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The plain refresh image marks a load in progress; onPageFinished switches it
				// back to the active image.
				refreshButton.setImageResource(R.drawable.btn_wv_refresh);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// 버튼 이미지 처리
				relogin();

				// Finishing a page also refreshes the back and forward images, since link clicks
				// change history without any button.
				refreshButton.setImageResource(R.drawable.btn_wv_refresh_on);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 외부 URL 처리
				if (url != null && url.startsWith("tel:")) {
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url != null && url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
				} else {
					// Any other URL, including null, is loaded into this same view.
					view.loadUrl(url);
					return false;
				}

				// true tells the WebView not to load tel: or mailto: itself, since another app now
				// handles it.
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// The user decides per error: OK continues loading despite the certificate error
				// and Cancel stops it.
				DialogHelper.showConfirm(context, context.getString(R.string.alert_title),
						context.getString(R.string.webview_ssl_error),
						context.getString(R.string.alert_ok), context.getString(R.string.alert_cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						handler.proceed();
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						handler.cancel();
						dialog.dismiss();
					}
				});
			}
		});
		
		// 웹뷰 스크롤 시 위로 가기 버튼 색상 변경
		webView.setOnScrollChangedListener(new CustomWebview.OnScrollChangedListener() {
			public void onScrolled(int positionX, int positionY) {

				// Y of 0 means the page is at its top, so the inactive up image is shown.
				if (positionY == 0) {
					upButton.setImageResource(R.drawable.btn_wv_up);
				} else {
					upButton.setImageResource(R.drawable.btn_wv_up_on);
				}
			}
		});
	}

	/**
	 * 액티비티가 실행될때 전달된 아규먼트값을 읽는다.
	 */
	private void readArguments() {
		// Extras hold url (String), send_type (HttpRequest.RequestMethod) and data (HashMap of
		// String to String).
		Bundle intentData = this.getIntent().getExtras();
		if (intentData == null) {
			ToastUtil.showToast(getApplicationContext(), "data null");
			this.finish();
		} else {
			// A missing url becomes an empty string rather than null.
			url = intentData.getString("url", "");
			// A missing send_type leaves requestType null, which loadPage treats like GET.
			requestType = (HttpRequest.RequestMethod) intentData.getSerializable("send_type");
			// The cast is unchecked; a missing data extra leaves data null and no parameters are
			// sent.
			data = (HashMap<String, String>) intentData.getSerializable("data");
		}
	}
	
	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// 뒤로 가기 버튼 시 웹뷰의 history를 검색
		if (webView.canGoBack()) {
			// Back walks the page history first and closes the activity only when there is none
			// left.
			webView.goBack();
			relogin();
		} else {
			finish();
		}
	}
	
	/**
	 * 버튼 이미지 변경
	 */
	public void relogin() {
		// The _on images mark a direction that is available; the plain images mark one that is
		// not.
		if (webView.canGoForward()) { 
			forwardButton.setImageResource(R.drawable.btn_wv_forward_on);
		} else {
			forwardButton.setImageResource(R.drawable.btn_wv_forward);
		}
		
		if (webView.canGoBack()) {
			backButton.setImageResource(R.drawable.btn_wv_backward_on);
		} else {
			backButton.setImageResource(R.drawable.btn_wv_backward);
		}
	}

	/**
	 * 페이지 읽어들이기
	 */
	private void loadPage() {
		// 파라미터 값 생성
		StringBuilder build = new StringBuilder();
		// For data {a="x y", b="1"} the result is a=x%20y&b=1; HashMap order is not fixed, and
		// only values are encoded, not keys.
		if (data != null) {
			for (String key : data.keySet()) {
				build.append(build.length() > 0 ? "&" : "").append(key).append("=").append(Uri.encode(data.get(key)));
			}
		}

		// 요청 방식에 따라 서버 접속
		if (requestType == HttpRequest.RequestMethod.SEND_POST) {
			// getBytes() uses the platform default charset; the POST body is the same string that
			// GET would append.
			webView.postUrl(url, build.toString().getBytes());
		} else {
			// 지정된 URL 을 읽어들인다.
			webView.loadUrl(build.length() > 0 ? url + (url.contains("?") ? "&" : "?") + build : url);
		}
	}

	/**
	 * Javascript Interface 클래스
	 */
	private class JavascriptBridge extends WebJsBridge {
		/**
		 * The constructor only forwards the context to WebJsBridge.
		 */
		public JavascriptBridge(Context context) {
			super(context);
		}

		@Override
		@JavascriptInterface
		public void goMenu(String menuId, String itemId) {
			// The override exists to carry @JavascriptInterface, since from API 17 on only
			// annotated methods are visible to page scripts.
			super.goMenu(menuId, itemId);
		}
	}

}
