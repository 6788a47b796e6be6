/*
 * Wraps the Facebook SDK for login and link sharing and reports outcomes through a
 * FacebookListener. The constructor initializes the SDK and creates one CallbackManager that the
 * login callback and every share dialog register with. Results arrive only when the host activity
 * forwards its onActivityResult here. Cancels and errors both map to the same failed callback, so
 * the listener cannot tell them apart.
 */
package com.norremex.android.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FacebookManager {

	private final String tag = this.getClass().getSimpleName();

	public interface FacebookListener {
		public void onLoginSuccess(LoginResult result);
		public void onLoginFailed();
		public void onShareSuccess();
		public void onShareFailed();
	}

	private Activity activity = null;
	private FacebookListener listener = null;

	/**
	 * Read permissions requested at login; isLoggedIn also requires the current token to hold all
	 * three.
	 */
	private static final String[] PERMISSIONS = new String[] { "public_profile", "email", "user_birthday" };
	private CallbackManager callbackManager;

	/**
	 * One callback object shared by every share dialog; each listener call is skipped when the
	 * listener is null.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

		@Override
        public void onSuccess(Sharer.Result shareResult) {
			handleShareSuccess(shareResult);
        }

		public void handleShareSuccess(Sharer.Result shareResult){
			if(listener != null) listener.onShareSuccess();
		}

		@Override
		public void onCancel() {
			if(listener != null) listener.onShareFailed();
		}

		@Override
		public void onError(FacebookException e) {
			if(listener != null) listener.onShareFailed();
		}
	};

	public FacebookManager(Activity activity, FacebookListener listener){
		this.activity = activity;
		this.listener = listener;

		FacebookSdk.sdkInitialize(this.activity.getApplicationContext());
		this.callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Logs out first so each call starts a fresh login with the listed permissions instead of
	 * reusing a current token. The result only comes back later through onActivityResult, so a
	 * callback registered after the request still receives it.
	 */
	public void login(){
		LoginManager.getInstance().logOut();

		LoginManager.getInstance().logInWithReadPermissions(FacebookManager.this.activity, Arrays.asList(PERMISSIONS));

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						handleLoginSuccess(loginResult);
					}

					public void handleLoginSuccess(LoginResult loginResult){
						if (listener != null) listener.onLoginSuccess(loginResult);
					}

					@Override
					public void onCancel() {
						if(listener != null) listener.onLoginFailed();
					}

					@Override
					public void onError(FacebookException error) {
						if(listener != null) listener.onLoginFailed();
					}
				});
	}

	/**
	 * Only the url field of ShareContent is used; title, summary and image are ignored. If no
	 * dialog can show link content, the failure is reported at once.
	 */
	public void share(final ShareContent shareContent){
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(shareContent.url))
					.build();
			ShareDialog shareDialog = new ShareDialog(this.activity);
			shareDialog.registerCallback(callbackManager, shareCallback);
			// AUTOMATIC lets the SDK choose how the dialog is shown.
			shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
		}else{
			listener.onShareFailed();
		}
	}

	/**
	 * Example: a token granted only public_profile and email returns false, because containsAll
	 * also needs user_birthday.
	 */
	public boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && accessToken.getPermissions().containsAll(Arrays.asList(PERMISSIONS)))
			return true;
		else
			return false;
	}

	/**
	 * Must be called from the host activity's onActivityResult; it is the only path by which the
	 * login and share callbacks run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		this.callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
