/*
 * Common base for the app's activities. It keeps a shared activity stack and an IgawCommon session
 * in step with the lifecycle, and restores login after saved state is restored. onCreate pushes
 * the activity onto ActivityStack and onDestroy removes it, while onResume starts the session and
 * onPause ends it. onSaveInstanceState records whether LoginInfo was logged in, and
 * onRestoreInstanceState uses that flag to start relogin when LoginInfo no longer reports a login.
 * The outcome is reported through broadcasts that only receivers holding the login permission
 * receive.
 */
package com.norremex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.membership.LoginManager2;
import com.norremex.android.parser.LoginResponse;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.ActivityStack;
import com.norremex.android.util.CommonUtils;
import com.igaworks.IgawCommon;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
    private Context appContext;
    private LoginManager2 loginRequester;

    private String userToken;

    /** 로그인 관련 정보와 자동 재로그인 요청을 보내는 것과 관련된 변수 **/
    private LoginInfo membershipManager;

    /**
     * Action strings of the broadcasts that relogin sends. PERMISSION_LOGIN_BROADCAST is passed to
     * sendBroadcast, so receivers without that permission get neither.
     */
    public static final String ACTION_RELOGIN_SUCCESS = "relogin_success";  // 자동 재로그인 성공
    public static final String ACTION_RELOGIN_FAILED = "relogin_failed";   // 자동 재로그인 실패
    public static final String PERMISSION_LOGIN_BROADCAST = "com.norremex.android.permission.LOGIN_BROADCAST";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        appContext = this;
    }

    @Override
    protected void onResume() {
        CommonUtils.logDebug(getClass().getSimpleName(), "**** onResume()");
        super.onResume();
        IgawCommon.startSession(this);
    }

    @Override
    protected void onPause() {
        CommonUtils.logDebug(getClass().getSimpleName(), "**** onPause()");
        super.onPause();
        IgawCommon.endSession();
    }

    @Override
    protected void onDestroy() {
        CommonUtils.logDebug(getClass().getSimpleName(), "**** onDestroy()");
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            boolean isLogin = savedInstanceState.getBoolean("isLogin");
            membershipManager = LoginInfo.getInstance();
            // 로그인 상태였는데 복원 후 로그인 정보가 없으면 자동 재로그인
            if (isLogin && !membershipManager.isLoggedIn()) {
                relogin();
            }
        }
    }

    /**
     * Does nothing, and broadcasts nothing, unless auto login is on and a non-empty token is
     * stored.
     */
    private void relogin() {
        loginRequester = new LoginManager2(this);
        userToken = AppConfig.getInstance().getUserToken();
        if (AppConfig.getInstance().isAutoLogin() && userToken != null && !"".equals(userToken)) {
            loginRequester.requestAutoLogin(userToken, new HttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    LoginResponse response = VGsonParser.parse(result, LoginResponse.class);
                    if (response != null) {
                        if (VGsonParser.checkResult(response)) {
                            Profile userInfo = response.resultData.userInfo;
                            // Logging out first resets whatever LoginInfo held before the returned
                            // profile and the logged-in mark are applied.
                            LoginInfo.getInstance().logout();
                            LoginInfo.getInstance().setProfile(userInfo);
                            LoginInfo.getInstance().markLoggedIn();
                            loginRequester.logLoginStats();
                            loginRequester.requestPushOn2();
                            Intent intent = new Intent(ACTION_RELOGIN_SUCCESS);
                            BaseActivity.this.sendBroadcast(intent, PERMISSION_LOGIN_BROADCAST);
                        } else {
                            // A rejected token turns auto login off, which also clears the stored
                            // token, so later restores do not retry with it.
                            AppConfig.getInstance().setAutoLogin(false);
                            LoginInfo.getInstance().logout();
                            loginRequester.requestPushOff2();
                            Intent intent = new Intent(ACTION_RELOGIN_FAILED);
                            BaseActivity.this.sendBroadcast(intent, PERMISSION_LOGIN_BROADCAST);
                        }
                    }
                    // When parsing yields null, neither broadcast is sent. The handler's own
                    // onSuccess runs in every case.
                    super.onSuccess(result);
                }

                @Override
                public void onError(String result) {
                    super.onError(result);
                    Intent intent = new Intent(ACTION_RELOGIN_FAILED);
                    BaseActivity.this.sendBroadcast(intent, PERMISSION_LOGIN_BROADCAST);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        membershipManager = LoginInfo.getInstance();
        // Read back under the same key in onRestoreInstanceState. A missing key reads as false
        // there, so no relogin starts.
        outState.putBoolean("isLogin", membershipManager.isLoggedIn());
    }
}
