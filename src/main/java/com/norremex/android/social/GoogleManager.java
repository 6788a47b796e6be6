/*
 * Drives Google Sign-In through a GoogleApiClient configured for email and an ID token, and shares
 * a URL as plain text to one app chosen by package name. signIn launches the sign-in activity
 * under REQUEST_SIGN_IN. The host activity must pass its onActivityResult here, where a matching
 * code is turned into a GoogleSignInResult for the GoogleListener. The activity must be a
 * FragmentActivity because the client is auto-managed against it.
 */
package com.norremex.android.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;

import com.norremex.android.R;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ToastUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleManager {

	private final String tag = "GoogleManager";

	public interface GoogleListener {
		public void onSignInResult(GoogleSignInResult result);
	}

	private GoogleListener listener = null;
	private Activity activity = null;

	private String serverClientId;
	private GoogleApiClient apiClient;
	private GoogleSignInOptions signInOptions;

	/**
	 * onActivityResult uses this code to recognise the sign-in result and ignores results with any
	 * other code.
	 */
	public static final int REQUEST_SIGN_IN = 0x9009;

	public GoogleManager(Activity activity, GoogleListener listener){
		this.activity = activity;
		this.listener = listener;

		// The server client ID from resources becomes the audience of the requested ID token.
		serverClientId = this.activity.getString(R.string.server_client_id);
		signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(serverClientId)
				.build();

		if (apiClient == null) {
			// enableAutoManage ties connecting and disconnecting to the activity's lifecycle; the
			// cast throws ClassCastException for an activity that is not a FragmentActivity.
			// Connection failures are only logged.
			apiClient = new GoogleApiClient.Builder(this.activity)
					.enableAutoManage((FragmentActivity)this.activity,
							new GoogleApiClient.OnConnectionFailedListener() {
								@Override
								public void onConnectionFailed(ConnectionResult result) {
									CommonUtils.logDebug(tag, "initGoogle() connectionFailed : " + result);
								}
							})
					.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
					.build();
		}
	}

	/**
	 * Signs out first so a previously chosen account is not reused silently. Any exception is
	 * printed and swallowed, so the listener gets no callback for it.
	 */
	public void signIn() {
		try {
			if (apiClient != null) {
				Auth.GoogleSignInApi.signOut(apiClient);
				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
				this.activity.startActivityForResult(signInIntent, REQUEST_SIGN_IN);
			} else {
				CommonUtils.logDebug(tag, "GoogleApiClient is not connected yet.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		// 결과 처리 콜백 실행
		if(this.listener != null) this.listener.onSignInResult(result);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == REQUEST_SIGN_IN) {
			// The result is passed on whether sign-in succeeded or not, so the listener must check
			// it.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	public GoogleApiClient getApiClient(){
		return this.apiClient;
	}

	/**
	 * Only the URL is sent as text. setPackage limits the intent to that one app, so when the app
	 * is missing a toast is shown instead of opening a chooser.
	 */
	public void share(final ShareContent shareContent){
		if(isGooglePlusInstalled()){
			Intent shareIntent = ShareCompat.IntentBuilder.from(this.activity)
					.setText((CharSequence) shareContent.url)
					.setType("text/plain")
					.getIntent().setPackage("com.google.android.apps.plus");
			this.activity.startActivity(shareIntent);
		}else{
			ToastUtil.showToast(this.activity, "Google Plus is not installed");
		}
	}

	/**
	 * NameNotFoundException from the package manager is what marks the package as absent.
	 */
	private boolean isGooglePlusInstalled() {
		PackageManager pm = activity.getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo("com.google.android.apps.plus", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
