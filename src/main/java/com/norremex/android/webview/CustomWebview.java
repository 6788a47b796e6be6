/*
 * A WebView subclass whose setup happens in configure(), not in the constructors, so a caller must
 * call configure() once after inflation and before loading pages. configure turns on JavaScript,
 * DOM storage, wide viewport and multiple windows, accepts cookies on Lollipop and newer, sets the
 * app's user agent unless told not to, wipes cache, history and form data, and installs
 * chromeClient. chromeClient drives an optional ProgressBar from page progress and turns
 * JavaScript alert and confirm calls into app dialogs built from the stored context. Scroll
 * changes are passed on to an optional OnScrollChangedListener.
 */
package com.norremex.android.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norremex.android.R;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.util.DialogHelper;

public class CustomWebview extends WebView {
	private static final String TAG = "CustomWebview";

	/**
	 * Kept from whichever constructor ran, because the dialogs in chromeClient and the user-agent
	 * string need a Context.
	 */
	private Context context;

	// 프로그래스바 추가
	private ProgressBar progressBar;
	
	/**
	 * Each of the three constructors only stores the context; none applies settings.
	 */
	public CustomWebview(Context context) {
		super(context);
		this.context = context;
	}

	public CustomWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 웹뷰의 초기화를 진행한다.
	 */
	public void configure() {
		// Passing false means the user agent is always replaced by HttpRequest.buildUserAgent.
		configure(false);
	}

	/**
	 * 웹뷰의 초기화를 진행한다.
	 * @param overrideUserAgent true 이면 User Agent 를 설정하지 않는다.
	 */
	public void configure(boolean overrideUserAgent) {
		// Must stay on for onJsAlert and onJsConfirm below to ever be called by page scripts.
		getSettings().setJavaScriptEnabled(true);//자바스크립트 실행 허용
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		getSettings().setPluginState(WebSettings.PluginState.ON);
		getSettings().setDomStorageEnabled(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setHorizontalScrollBarEnabled(false);
		getSettings().setLoadWithOverviewMode(true); 
		getSettings().setUseWideViewPort(true);
		
		// 웹뷰 새창 도우미 추가
		getSettings().setSupportMultipleWindows(true);
		
		// 롤리팝 이상
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// mixed content 문제 처리
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			// This is a static, process-wide switch, so it affects every WebView in the app, not
			// just this one.
			WebView.enableSlowWholeDocumentDraw();
			
			// Third-party cookies are accepted per WebView, which is why this instance is passed
			// in.
			CookieManager cookieManager = CookieManager.getInstance();
			if (cookieManager != null) {
				cookieManager.setAcceptCookie(true);
			    cookieManager.setAcceptThirdPartyCookies(this, true);
			}
		}
		
		// password 저장 여부
		getSettings().setSavePassword(false);

		// HTTP 요청시 사용될 User Agent 설정
		if (overrideUserAgent == false) {
			// When overrideUserAgent is true the WebView keeps its default user agent string.
			getSettings().setUserAgentString(HttpRequest.buildUserAgent(context));
		}


		// 초기화 진행
		clearCache(true);
		// After this, canGoBack() is false until the first new navigation.
		clearHistory();
		clearFormData();
		destroyDrawingCache();

		// Hardware layers are used from KitKat on; older versions fall back to software rendering.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// WebChromeClient 객체 지정
		setWebChromeClient(chromeClient);
	}

	/**
	 * 프로그래스바 객체 지정
	 * 
	 * @param progressBar ProgressBar 객체
	 */
	public void setProgressBar(ProgressBar progressBar) {
		// The field is read on every progress event, so it can be set before or after configure().
		this.progressBar = progressBar;
	}

	/**
	 * WebChromeClient 객체
	 */
	final WebChromeClient chromeClient = new WebChromeClient() {

		/**
		 * 웹페이지 상태 표시줄의 진행률 표시
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Without a progress bar, progress events are ignored.
			if (progressBar != null) {
				// At 45 the bar is shown with value 45; at 100 it is hidden, so it appears once
				// per page load.
				if (newProgress < 100) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
					progressBar.setEnabled(false);
				} else {
					progressBar.setVisibility(View.GONE);
					progressBar.setEnabled(true);
				}
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells the WebView the alert is handled here; result.confirm() must be
			// called or the page's alert() call never returns.
			DialogHelper.showAlert(context, context.getString(R.string.alert_title),
					message, context.getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
							dialog.dismiss();
						}
					});
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// OK maps to result.confirm() and Cancel to result.cancel(), so the page's confirm()
			// returns true or false accordingly.
			DialogHelper.showConfirm(context, context.getString(R.string.alert_title),
					message, context.getString(R.string.alert_ok), context.getString(R.string.alert_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
							dialog.dismiss();
						}
					},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
							dialog.dismiss();
						}
					});
			return true;
		}
	};

	/**
	 * 스크롤 변화 감지 리스너
	 */
	public interface OnScrollChangedListener {
		public void onScrolled(int PositionX, int positionY);
	};

	private OnScrollChangedListener scrollListener = null;

	/**
	 * 스크롤 변화 시 콜백
	 *
	 * @see android.webkit.WebView#onScrollChanged(int, int, int, int)
	 */
	@Override
	protected void onScrollChanged(int positionX, int positionY, int oldPositionX, int oldPositionY) {
		// The super call runs first so WebView keeps its own scroll handling before the listener
		// is told.
		super.onScrollChanged(positionX, positionY, oldPositionX, oldPositionY);

		// Only the new position is forwarded; the old one is dropped.
		if (scrollListener != null) {
			scrollListener.onScrolled(positionX, positionY);
		}
	}

	/**
	 * 스크롤 변화 감지 리스너 지정
	 *
	 * @param listener OnScrollChangedListener 객체
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollListener = listener;
	}

	//
	// 인텐트 URL 처리
	//
	public static final String INTENT_SCHEME = "intent:";
	/**
	 * Together with INTENT_SCHEME these are the pieces of Android's intent: URI format, where
	 * extras sit between #Intent; and ;end.
	 */
	public static final String INTENT_MARKER = "#Intent;";
	public static final String INTENT_END = ";end;";

	//
	// 마켓 URL 처리
	//
	public static final String MARKET_PREFIX = "market://details?id=";

}
