/*
 * Builds a web page view: onCreateView inflates the layout, readies its CustomWebview, exposes a
 * WebJsBridge to page scripts and loads the camera info URL with the current locale as its
 * language parameter. Key events pass through unhandled, and back pops the fragment through
 * FragmentStackManager.
 */
package com.norremex.android.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.norremex.android.FragmentStackManager;
import com.norremex.android.KeyEventListener;
import com.norremex.android.R;
import com.norremex.android.util.CommonUtils;

/**
 * The camera guide page that MainActivity shows while its camera menu is open. Its links may open
 * the camera or the projects through the "Interface" bridge; back closes it.
 */
public class CameraInfoWebFragment extends Fragment implements KeyEventListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_camera_info_web, container, false);

		CustomWebview webView = (CustomWebview) rootView.findViewById(R.id.camera_info_webview);
		webView.configure();
		// The name "Interface" is what page scripts call, as Interface.goMenu(...), so renaming it
		// cuts every link the page wires to app screens.
		webView.addJavascriptInterface(new WebJsBridge(getActivity()), "Interface");
		// With a plain WebViewClient, link taps load inside this WebView instead of going to an
		// external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("https://api.videoapp.example/web/camera/info?language=" + CommonUtils.getLocaleString());

		return rootView;
	}

	@Override
	public void onKeyEvent(int keyCode, KeyEvent event) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false leaves the key unhandled, so the caller's own handling still runs.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back goes through the shared fragment stack instead of finishing the activity.
		FragmentStackManager.INSTANCE.goBack();
	}
}
