/*
 * Shows two PIN menu rows: one changes the PIN by opening PinSettingActivity in a
 * check-current-PIN state, and the other resets it. For email accounts, reset goes to
 * PinInitActivity. For Google, Facebook, QQ or WeChat accounts, the user signs in again with that
 * provider, and the provider's id and token are sent to the app server through
 * LoginManager2.requestLogin2. When that login reply passes checkResult, requestPinInitialize3
 * posts the reset and pinResetCallback returns to settings. Provider results arrive through
 * onActivityResult or, for WeChat, onResume, and sign-in data is kept in fields shared across
 * these callbacks.
 */
package com.norremex.android.settings.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.norremex.android.AppConfig;
import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.membership.LoginManager2;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.LoginResponse;
import com.norremex.android.parser.Password;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.settings.SettingsActivity;
import com.norremex.android.social.BaseUiListener;
import com.norremex.android.social.FacebookManager;
import com.norremex.android.social.GoogleManager;
import com.norremex.android.social.QqManager;
import com.norremex.android.social.WechatManager;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.StyledToastUtil;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.wxapi.WXEntryActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class PinManagementActivity extends BaseActivity {
    private final String tag = "PinManagementActivity";

    /**
     * The two tappable menu rows share menuClickListener, which tells them apart by view id.
     */
    private LinearLayout numChangeLayout,numInitLayout;

    // 요청 중 다이얼로그
    private LoadingDialog progressDialog;
    private boolean isProcessing = false;

    // SNS Login 관련
    Intent pendingIntent= null;
    private FacebookManager facebookLogin = null;
    private GoogleManager googleLogin = null;
    private WechatManager wechatLogin = null;
    private QqManager qqLogin = null;
    private LoginManager2 snsLoginHelper = null;
    private GoogleSignInAccount googleAccount;
    /**
     * The provider chosen for the current reset attempt. startPinInitialize sets it before
     * starting a sign-in, and every provider callback passes it to requestLogin2.
     */
    private String loginType = LoginManager2.LoginType.INSTANCE.email;
    /**
     * Profile fields and credentials are filled by whichever provider callback runs. Only userId
     * and accessToken are sent to the server: userId encrypted, and accessToken hashed with
     * SHA-256.
     */
    private String userName = "";
    private String userEmail = "";
    private String userBirthday = "";
    private String userGender = "";
    private String accessToken = "";
    private String userId = "";

    // 메뉴 클릭리스너
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view id not matched by either case is ignored.
            switch (v.getId()) {
                case R.id.pin_numChangeLayout:
                    openPinChangeSetting();
                    break;
                case R.id.pin_numInitLayout:
                    startPinInitialize();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinmanagement);
        numChangeLayout = (LinearLayout) findViewById(R.id.pin_numChangeLayout);
        numInitLayout = (LinearLayout) findViewById(R.id.pin_numInitLayout);

        // SNS Login 관련
        snsLoginHelper = new LoginManager2(PinManagementActivity.this);

        PublicFunction.applyShadow(numChangeLayout);
        PublicFunction.applyShadow(numInitLayout);

        bindClickListeners();

        // SNS Login 생성
        initGoogleLogin();
        // With the Google manager built just above and the WeChat manager built by relogin below,
        // every manager that onActivityResult, onResume and startPinInitialize call exists before
        // any callback can fire.
        initFacebookLogin();
        initQqLogin();
        // relogin only builds the WeChat manager and its listener; no sign-in starts here.
        relogin();
    }

    private void bindClickListeners() {
        numChangeLayout.setOnClickListener(menuClickListener);
        numInitLayout.setOnClickListener(menuClickListener);
    }

    // PIN 번호 변경 화면으로 이동
    private void openPinChangeSetting() {
        // PIN 변경 화면에서 현재 PIN 번호 체크용 파라미터
        Intent intent = new Intent(PinManagementActivity.this, PinSettingActivity.class);
        intent.putExtra("state", "pinchangechk");
        startActivity(intent);
    }

    // PIN 번호 초기화 (이메일 계정은 화면 이동, SNS 계정은 재로그인)
    private void startPinInitialize() {
        //이메일 계정
        if (LoginInfo.getInstance().joinType.equals(LoginManager2.LoginType.INSTANCE.email)) {
            // Email accounts re-verify with a password in PinInitActivity, which performs its own
            // reset, so nothing here waits for a result.
            Intent intent = new Intent(PinManagementActivity.this, PinInitActivity.class);
            startActivity(intent);
            //SNS 가입자
        } else {
            //Google
            if (LoginInfo.getInstance().joinType.equals(LoginManager2.LoginType.INSTANCE.google)) {
                // Each provider branch first checks connectivity and shows the network alert when
                // offline, leaving loginType unchanged. A joinType that matches none of the four
                // providers does nothing.
                if (!NetworkStatus.getInstance().isNetworkConnected(PinManagementActivity.this)) {
                    DialogHelper.showAlert(PinManagementActivity.this, "", getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text), "", null);
                } else {
                    // loginType is set before signIn because the sign-in result arrives later, in
                    // a callback that reads it.
                    loginType = LoginManager2.LoginType.INSTANCE.google;
                    googleLogin.signIn();
                }
                //Facebook
            } else if (LoginInfo.getInstance().joinType.equals(LoginManager2.LoginType.INSTANCE.facebook)) {
                if (!NetworkStatus.getInstance().isNetworkConnected(PinManagementActivity.this)) {
                    DialogHelper.showAlert(PinManagementActivity.this, "", getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text), "", null);
                } else {
                    loginType = LoginManager2.LoginType.INSTANCE.facebook;
                    facebookLogin.login();
                }
            } else if (LoginInfo.getInstance().joinType.equals(LoginManager2.LoginType.INSTANCE.qq)) {
                if (!NetworkStatus.getInstance().isNetworkConnected(PinManagementActivity.this)) {
                    DialogHelper.showAlert(PinManagementActivity.this, "", getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text), "", null);
                } else {
                    loginType = LoginManager2.LoginType.INSTANCE.qq;

                    //QQ 설치유무에 따른 처리
                    if (qqLogin.isQqInstalled(PinManagementActivity.this)) {
                        qqLogin.login();
                    } else {
                        // Without QQ installed, the QQ store page is opened instead of signing in.
                        // If no activity can handle that market link, startActivity throws, and
                        // the catch falls back to qqLogin.login().
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse("market://details?id=com.tencent.mobileqq"));
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            qqLogin.login();
                        }
                    }
                }
            } else if (LoginInfo.getInstance().joinType.equals(LoginManager2.LoginType.INSTANCE.wechat)) {
                if (!NetworkStatus.getInstance().isNetworkConnected(PinManagementActivity.this)) {
                    DialogHelper.showAlert(PinManagementActivity.this, "", getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text), "", null);
                } else {
                    loginType = LoginManager2.LoginType.INSTANCE.wechat;
                    // The WeChat result is not taken from onActivityResult; it is picked up in
                    // onResume through onAuthCallback.
                    wechatLogin.login();
                }
            }
        }
    }

    //SNS로그인 Google
    private void initGoogleLogin() {
        // Only a successful result sends the server login. A failed one is just logged, so no
        // dialog is shown and the PIN stays unchanged.
        googleLogin = new GoogleManager(PinManagementActivity.this, new GoogleManager.GoogleListener() {
            @Override
            public void onSignInResult(GoogleSignInResult result) {

                CommonUtils.logDebug(tag, "handleGoogleSignInResult:" + result.isSuccess());

                if (result.isSuccess()) {

                    googleAccount = result.getSignInAccount();
                    userName = googleAccount.getDisplayName();
                    userEmail = googleAccount.getEmail();
                    userId = googleAccount.getId();
                    // The Google ID token is used as accessToken, so its SHA-256 hash is what
                    // reaches the server.
                    accessToken = googleAccount.getIdToken();

                    CommonUtils.logDebug(tag, "Google SignIn name : " + googleAccount.getDisplayName());
                    CommonUtils.logDebug(tag, "Google SignIn email : " + googleAccount.getEmail());
                    CommonUtils.logDebug(tag, "Google SignIn id : " + googleAccount.getId());
                    // Only whether the token is empty is logged, never its value.
                    CommonUtils.logDebug(tag, "Google SignIn token : " + (TextUtils.isEmpty(googleAccount.getIdToken()) ? "empty" : "received"));
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(PinManagementActivity.this);
                    }
                    progressDialog.show();
                    // snsLoginCallback handles the reply and dismisses the dialog shown just
                    // above.
                    snsLoginHelper.requestLogin2(loginType, CryptoUtils.encrypt(userId), CryptoUtils.sha256Hex(accessToken), snsLoginCallback);
                }
            }
        });
    }

    //SNS 로그인 Facebook
    private void initFacebookLogin() {
        facebookLogin = new FacebookManager(PinManagementActivity.this, new FacebookManager.FacebookListener() {
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                CommonUtils.logDebug(tag, "FaceBook Login");

                // Facebook Email address
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        CommonUtils.logDebug(tag, response.toString());
                        try {
                            // If a field is missing, getString throws at that field. The remaining
                            // fields keep their earlier values, and the login request below is
                            // still sent.
                            userEmail = object.getString("email");
                            userName = object.getString("name");
                            userGender = object.getString("gender");
                            userBirthday = object.getString("birthday");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog(PinManagementActivity.this);
                        }
                        progressDialog.show();
                        // userId and accessToken are read when the Graph reply arrives; they are
                        // assigned further down in onLoginSuccess, after executeAsync has been
                        // called.
                        snsLoginHelper.requestLogin2(loginType, CryptoUtils.encrypt(userId), CryptoUtils.sha256Hex(accessToken), snsLoginCallback);
                    }
                });

                //사용자 정보 요청
                Bundle parameters = new Bundle();
                // These four fields are exactly the ones the callback above reads.
                parameters.putString("fields", "name,email,birthday,gender");
                request.setParameters(parameters);
                request.executeAsync();

                //권한확인을위한 분리코드
                if (loginResult.getAccessToken().getDeclinedPermissions().contains("email")) {
                    CommonUtils.logDebug(tag, "Email Permission has been declined.");
                }

                //로그인 처리
                accessToken = loginResult.getAccessToken().getToken();
                userId = loginResult.getAccessToken().getUserId();

                CommonUtils.logDebug(tag, "FaceBook Login");
                CommonUtils.logDebug(tag, "Token : " + (TextUtils.isEmpty(accessToken) ? "empty" : "received"));
                CommonUtils.logDebug(tag, "User_id : " + userId);
            }

            @Override
            public void onLoginFailed() {
                // A cancelled or failed login is only logged; no dialog was shown yet, so there is
                // nothing to dismiss.
                CommonUtils.logDebug(tag, "FaceBook Login Canceled");
            }

            // Share outcomes need no handling on this screen, which only signs in.
            @Override
            public void onShareSuccess() {

            }

            @Override
            public void onShareFailed() {

            }
        });
    }
    //SNS로그인 QQ초기화
    private void initQqLogin() {
        // The first listener receives the QQ login result: it stores the openid and token, then
        // fetches the profile, and that fetch sends the server login. The second listener only
        // logs share outcomes.
        qqLogin = new QqManager(PinManagementActivity.this, new BaseUiListener() {
            @Override
            protected void handleResult(JSONObject response) {
                initOpenidAndToken2(response);
                updateUserInfo2();
            }
        }, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                CommonUtils.logDebug(tag, "QQ Share 성공");
            }

            @Override
            public void onError(UiError error) {
                CommonUtils.logDebug(tag, "QQ Share 에러 : " + error.errorMessage);
            }

            @Override
            public void onCancel() {
                CommonUtils.logDebug(tag, "QQ Share 취소");
            }
        });
    }

    //SNS로그인 WECHAT - 재 로그인 제어
    public void relogin() {
        // Builds the WeChat manager; when WeChat is not installed, onNotInstalled shows a toast
        // instead of signing in.
        wechatLogin = new WechatManager(PinManagementActivity.this, new WechatManager.WechatListener() {
            @Override
            public void onNotInstalled() {
                ToastUtil.showToast(PinManagementActivity.this, "Wechat을 설치해주세요");
            }

            @Override
            public void onAuthResult() {
                // Runs through onAuthCallback from onResume. The sign-in data is read from static
                // fields on WXEntryActivity rather than from a result intent.
                CommonUtils.logDebug(tag, "onResume() \n" + WXEntryActivity.loggedIn);

                if (WXEntryActivity.loggedIn) {
                    userName = WXEntryActivity.nickname;
                    userGender = WXEntryActivity.gender;
                    userId = WXEntryActivity.openId;
                    // The unionId is used as accessToken, so its SHA-256 hash is what reaches the
                    // server.
                    accessToken = WXEntryActivity.unionId;
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(PinManagementActivity.this);
                    }
                    progressDialog.show();
                    snsLoginHelper.requestLogin2(loginType, CryptoUtils.encrypt(userId), CryptoUtils.sha256Hex(accessToken), snsLoginCallback);
                    LoginInfo.getInstance().setPinYn("N");
                    // Resetting the static loggedIn flag means a later onAuthResult sees false and
                    // does not send the login request again.
                    WXEntryActivity.loggedIn = false;
                } else {
                    ToastUtil.showToast(PinManagementActivity.this, "Couldn't get user info from Wechat");
                }
            }
        });
    }

    //SNS로그인 WECHAT - 재 로그인 제어
    @Override
    protected void onResume() {
        super.onResume();
        // wechatLogin is built by relogin in onCreate, which runs before onResume, so it is
        // non-null here.
        wechatLogin.onAuthCallback();
    }
    //SNS로그인 결과 전달
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to the Facebook, Google and QQ managers in turn. None of them is
        // null-checked, so all three must have been built in onCreate.
        facebookLogin.onActivityResult(requestCode, resultCode, data);
        googleLogin.onActivityResult(requestCode, resultCode, data);
        qqLogin.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK, including a cancelled provider sign-in, turns
        // automatic login off in AppConfig.
        if (resultCode == RESULT_OK) {
            CommonUtils.logDebug("test", "test1234 : 로그인 성공");
        } else {
            //자동로그인 취소
            AppConfig.getInstance().setAutoLogin(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release is called only on managers that were actually built.
        if (wechatLogin != null) wechatLogin.release();
        if (qqLogin != null) qqLogin.release();
    }

    // PIN 초기화 서버에 요청
    public void requestPinInitialize3(HttpResponseHandler callback) {
        // Sends the same reset request as PinInitActivity.requestPinInitialize2, but is reached
        // only after a successful provider re-login, with pinResetCallback as its callback.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(PinManagementActivity.this);
        }
        progressDialog.show();

        CommonUtils.logDebug(tag, "requestPinInitialize()");
        HttpRequest req = new HttpRequest(PinManagementActivity.this);
        String mainUrl = "https://api.service.example/api/v1/user/initializePin";
        req.start(mainUrl, HttpRequest.RequestMethod.SEND_POST, callback);
    }

    // PIN 초기화 요청 콜백
    private HttpResponseHandler pinResetCallback = new HttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
            // A rejected reply is only logged, and an unparseable one is not reported at all. In
            // both cases the user sees the dialog close with no message.
            CommonUtils.logDebug(tag, "RESPONSE : " + response);
            Password pwResult = VGsonParser.parse(response, Password.class);
            if (pwResult != null) {
                if (VGsonParser.checkResult(pwResult)) {
                    StyledToastUtil.showStyledToast(getApplicationContext(), getString(R.string.success_reset_pin));
                    // Sets PinYn to "N" in LoginInfo, closes this screen, and returns with
                    // CLEAR_TOP to an existing SettingsActivity, closing the screens above it.
                    LoginInfo.getInstance().setPinYn("N");
                    finish();
                    Intent intent = new Intent(PinManagementActivity.this, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    CommonUtils.logDebug(tag, "기타 에러 (" + pwResult.code + ") : " + pwResult.message);
                }
            }
            // 다이얼로그 취소
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onSuccess(response);
        }

        @Override
        public void onError(String error) {
            CommonUtils.logDebug(tag, "PIN 초기화 실패 : "+error);
            // 다이얼로그 취소
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DialogHelper.showAlert(PinManagementActivity.this, "", error, "", null);
            super.onError(error);
        }
    };

    //SNS Login 통신 콜백
    private HttpResponseHandler snsLoginCallback = new HttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
            // Only a login reply that passes checkResult leads to the reset. A rejected login
            // produces nothing beyond the response log.
            CommonUtils.logDebug(tag, "RESPONSE : " + response);
            LoginResponse loginResult = VGsonParser.parse(response, LoginResponse.class);
            if (loginResult != null) {
                if (VGsonParser.checkResult(loginResult)) {
                    CommonUtils.logDebug(tag, "SNS Login");
                    //PIN 초기화 요청
                    requestPinInitialize3(pinResetCallback);

                }
            }
            // 다이얼로그 취소
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onSuccess(response);
        }

        @Override
        public void onError(String error) {
            // 다이얼로그 취소
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Here the base handler runs before the log and alert, whereas the other error
            // handlers in these screens call it last.
            super.onError(error);
            CommonUtils.logDebug(tag, "SNS로그인 : 에러 : " +error);
            DialogHelper.showAlert(PinManagementActivity.this, "", error, "", null);
        }
    };

    //QQ - Open id 따오기
    public void initOpenidAndToken2(JSONObject jsonObject) {
        try {
            // Reads access_token, openid and expires_in from the QQ login reply. A missing key
            // throws and the empty catch drops it, so any field read before the failure keeps its
            // new value.
            accessToken = jsonObject.getString("access_token");
            userId = jsonObject.getString("openid");
            String expires = jsonObject.getString("expires_in");
            CommonUtils.logDebug(tag, "initOpenidAndToken() token : " + (TextUtils.isEmpty(accessToken) ? "empty" : "received"));
            CommonUtils.logDebug(tag, "initOpenidAndToken() expires : " + expires);
            CommonUtils.logDebug(tag, "initOpenidAndToken() openId : " + userId);
            // The Tencent session receives the token and openid only when all three values are
            // non-empty; otherwise it is left as it was.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(userId)) {
                qqLogin.tencent.setAccessToken(accessToken, expires);
                qqLogin.tencent.setOpenId(userId);
            }
        } catch (Exception e) {
        }
    }

    //QQ - 사용자 정보처리
    private void updateUserInfo2() {
        // Proceeds only with a valid Tencent session; otherwise the attempt ends with a log line
        // and no server request.
        if (qqLogin.tencent != null && qqLogin.tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    CommonUtils.logDebug(tag, "userInfo : " + response);
                    JSONObject jObj = (JSONObject) response;
                    try {
                        userName = jObj.getString("nickname");
                        // Maps the gender values 男 and 女 to Male and Female; any other value
                        // leaves userGender as it was.
                        if (jObj.getString("gender").equals("男")) {
                            userGender = "Male";
                        } else if (jObj.getString("gender").equals("女")) {
                            userGender = "Female";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(PinManagementActivity.this);
                    }
                    progressDialog.show();
                    // The server login is sent only from onComplete. An error or cancel on the
                    // profile request ends the flow silently, with no dialog shown.
                    snsLoginHelper.requestLogin2(loginType, CryptoUtils.encrypt(userId), CryptoUtils.sha256Hex(accessToken), snsLoginCallback);

                }

                @Override
                public void onError(UiError error) {
                }

                @Override
                public void onCancel() {
                }
            };
            // The new UserInfo handler is stored on qqLogin.qqShareHandler, replacing any earlier
            // one, before the profile request is made.
            qqLogin.qqShareHandler = new UserInfo(this, qqLogin.tencent.getQQToken());
            qqLogin.qqShareHandler.getUserInfo(listener);
        } else {
            CommonUtils.logDebug(tag , "updateUserInfo() mTencent is null or inValidSesson");
        }
    }


}
