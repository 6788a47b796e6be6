/*
 * Hosts the sign-in screen: a two-page ViewPager for email login and email sign-up, plus buttons
 * that start Facebook, Google, WeChat or QQ sign-in. Every path ends in a call on LoginManager2.
 * Its HttpResponseHandler either parses a LoginResponse and passes it to handleLoginResponse, or
 * parses an EmailCheckResponse and opens SignUpActivity. Social flows collect userId and token
 * into shared fields, and joinType records the active path so the shared response handler can
 * choose how to report errors. A successful login stores state in AppConfig and LoginInfo, returns
 * RESULT_OK with a boolean "result" extra and finishes. Other server codes show messages or open
 * SignUpActivity or AccountSuspensionActivity, whose answers come back through onActivityResult.
 */
package com.norremex.android.membership;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norremex.android.AppConfig;
import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.EmailCheckResponse;
import com.norremex.android.parser.LoginResponse;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.social.BaseUiListener;
import com.norremex.android.social.FacebookManager;
import com.norremex.android.social.GoogleManager;
import com.norremex.android.social.QqManager;
import com.norremex.android.social.WechatManager;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.wxapi.WXEntryActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields inside the pager pages are bound by LoginPagerAdapter, not by bindViews, so they
 * stay null until their page is first instantiated; the profile fields below are shared by all
 * login paths.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code for AccountSuspensionActivity; a RESULT_OK answer to it finishes this activity.
     */
    public static final int REQUEST_SUSPENSION = 36865;
    public static final int REQUEST_FIND_PASSWORD = 0x9002;
    /**
     * Request code for every SignUpActivity launch, both new sign-ups after the email check and
     * the email-confirmation step for code 4094; onActivityResult reads its boolean "result"
     * extra.
     */
    public static final int REQUEST_SIGN_UP = 0x9003;
    public static final int REQUEST_SNS = 0x9009;

    /**
     * Intent extra naming the page to open on; only TAB_LOGIN and TAB_SIGN_UP are honoured, and
     * the two values double as page positions in the adapter.
     */
    public static final String LANDING_EXTRA = "landing";
    public static final int TAB_LOGIN = 0;
    public static final int TAB_SIGN_UP = 1;

    private final String tag = getClass().getSimpleName();
    private ScrollView scrollView;
    private RelativeLayout mainView;
    /**
     * Spacer whose height is set to the keyboard height so the scroll view has room to lift the
     * fields above the keyboard.
     */
    private LinearLayout keyboardLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView finishButton;

    private ImageView facebookButton;
    private ImageView googleButton;
    private ImageView wechatButton;
    private ImageView qqButton;

    private EditText emailEdit;
    private ImageView emailCancelButton;
    private EditText passwordEdit;
    private ImageView passwordToggleButton;
    private TextView loginErrorView;
    private TextView loginButton;
    private TextView forgetPasswordView;
    /**
     * Whether the password is shown as plain text; only the toggle button flips it, and it starts
     * false to match the masking set when the login page is built.
     */
    private boolean passwordVisible = false;

    private EditText signUpEmailEdit;
    private ImageView signUpEmailCancelButton;
    private TextView signUpErrorView;
    private TextView signUpButton;

    /**
     * Last page selected in the pager, written only by onPageSelected.
     */
    private int tabIndex = TAB_LOGIN;
    /**
     * Sent back to the caller as the "result" extra; set true by a successful login or by a true
     * sign-up result.
     */
    private boolean loginSuccess = false;
    /**
     * Static so the static nested DomainCheckTask can write it; reset to false in bindViews and
     * before every domain check.
     */
    private static boolean domainValid = false;

    /**
     * Provider managers built in onCreate and used by the button listeners and the lifecycle
     * callbacks.
     */
    private FacebookManager facebookLogin = null;
    private GoogleManager googleLogin = null;
    private WechatManager wechatLogin = null;
    private QqManager qqLogin = null;

    private LoginManager2 loginService;
    private GoogleSignInAccount googleAccount;
    /**
     * Which login path is in progress; each button sets it before starting, and
     * handleLoginResponse and the sign-up extras read it later to choose how errors are shown.
     */
    private String joinType = "EMAIL";

    /**
     * One dialog is created lazily, reused by every request, and dismissed by each response
     * handler.
     */
    private LoadingDialog progress;
    /**
     * Profile values filled in by whichever provider answered; userId and token are what reach the
     * server, and email is also passed on to SignUpActivity.
     */
    private String userName = "";
    private String email = "";
    private String birthday = "";
    private String gender = "";
    private String token = "";
    private String userId = "";

    /**
     * The pager and its page-change listener must exist before handleLandingIntent moves to a
     * page, and all four managers exist before any button can be pressed. loginService is created
     * after them, which works because it is only used from later callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        bindViews();
        setupViewPager();

        setupFacebook();
        setupGoogle();
        setupQq();
        setupWechat();
        loginService = new LoginManager2(this);
        handleLandingIntent();
    }

    /**
     * Example: an extra of 1 moves to the sign-up page without animation, which fires
     * onPageSelected and so shows the service-end alert; an extra of 5 is ignored and the login
     * page stays.
     */
    private void handleLandingIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            int landing = intent.getIntExtra(LANDING_EXTRA, TAB_LOGIN);
            if (landing == TAB_LOGIN || landing == TAB_SIGN_UP) {
                viewPager.setCurrentItem(landing, false);
            }
        }
    }

    /**
     * Binds the fixed views, wires the four social buttons and installs the keyboard watcher.
     */
    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.login_scrollview);
        mainView = (RelativeLayout) findViewById(R.id.activity_login_main_view);
        keyboardLayout = (LinearLayout) findViewById(R.id.keyborad_show_layout);
        tabLayout = (TabLayout) findViewById(R.id.membership_tab);
        viewPager = (ViewPager) findViewById(R.id.membership_pager);

        finishButton = (ImageView) findViewById(R.id.login_finish);
        facebookButton = (ImageView) findViewById(R.id.facebook_btn);
        googleButton = (ImageView) findViewById(R.id.google_btn);
        wechatButton = (ImageView) findViewById(R.id.wechat_btn);
        qqButton = (ImageView) findViewById(R.id.qq_btn);

        // Clears any result left by a DomainCheckTask from an earlier instance, since the flag is
        // static.
        domainValid = false;

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns loginSuccess to the caller even when no login happened, in which case
                // the extra carries false.
                Intent intent1 = new Intent();
                intent1.putExtra("result", loginSuccess);
                setResult(RESULT_OK, intent1);
                finish();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each social button checks connectivity first and shows the shared network-error
                // alert instead of starting the provider. joinType is set before the provider is
                // called so the later response handler knows the path.
                if (!NetworkStatus.getInstance().isNetworkConnected(LoginActivity.this)) {
                    String errorMessage = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(LoginActivity.this, "", errorMessage, "", null);
                } else {
                    joinType = "FACEBOOK";
                    facebookLogin.login();
                }
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkStatus.getInstance().isNetworkConnected(LoginActivity.this)) {
                    String errorMessage = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(LoginActivity.this, "", errorMessage, "", null);
                } else {
                    joinType = "GOOGLE";
                    googleLogin.signIn();
                }
            }
        });

        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkStatus.getInstance().isNetworkConnected(LoginActivity.this)) {
                    String errorMessage = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(LoginActivity.this, "", errorMessage, "", null);
                } else {
                    joinType = "WECHAT";
                    wechatLogin.login();
                }
            }
        });

        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkStatus.getInstance().isNetworkConnected(LoginActivity.this)) {
                    String errorMessage = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(LoginActivity.this, "", errorMessage, "", null);
                } else {
                    joinType = "QQ";

                    // If QQ is missing, its store page is opened. The code falls back to the QQ
                    // login itself only when no activity can open that link.
                    if (qqLogin.isQqInstalled(LoginActivity.this)) {
                        qqLogin.login();
                    } else {
                        try {
                            Intent i2 = new Intent(Intent.ACTION_VIEW);
                            i2.setData(Uri.parse("market://details?id=com.tencent.mobileqq"));
                            startActivity(i2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            qqLogin.login();
                        }
                    }
                }
            }
        });

        // 자국어가 정체인 경우 중국향 sns로그인만 표시하도록 함
        if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            facebookButton.setVisibility(View.GONE);
            googleButton.setVisibility(View.GONE);
        }

        //Keypad를 감지하여 popup이 포커스로 처리되지후 자동으로 해당 포커스 임베디드 위치로 보기좋게 처리
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs on every layout pass. The keyboard height is the root view height minus the
            // bottom of the visible frame. Example: a 2000 px root with the frame ending at 1200
            // gives 800, which is above the 300 px threshold (15 percent), so showKeypad(800)
            // runs; a gap of 100 counts as closed and relogin resets the view.
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainView.getWindowVisibleDisplayFrame(r);

                int heightDiff = mainView.getRootView().getHeight() - r.bottom;
                Log.d(tag, "keypadHeight = " + heightDiff);

                if (heightDiff > mainView.getRootView().getHeight() * .15) {
                    CommonUtils.logDebug("LoginActivity", "keyboard is opend");
                    showKeypad(heightDiff);
                } else {
                    CommonUtils.logDebug("LoginActivity", "keyboard is closed");
                    relogin();
                }
            }
        });
    }

    /**
     * Acts only while the spacer is hidden, so repeated layout passes with the keyboard open don't
     * resize it again. The scroll is posted so it runs after the new spacer height is laid out;
     * with height 800 the view scrolls to y = 400.
     */
    public void showKeypad(final int height) {
        if (keyboardLayout.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
            lp.height = height;
            keyboardLayout.setLayoutParams(lp);
            keyboardLayout.setVisibility(View.VISIBLE);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, height / 2);
                }
            });
        }
    }

    /**
     * Called on every layout pass while no keyboard is detected: hides the spacer and posts a
     * scroll back to the top.
     */
    public void relogin() {
        keyboardLayout.setVisibility(View.GONE);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    private void setupViewPager() {
        LoginPagerAdapter adapter = new LoginPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Tab labels come from the adapter's getPageTitle through setupWithViewPager.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Returning to the login page clears the sign-up field and error state. The null guard
            // covers the sign-up views, which stay null until that page has been instantiated.
            // Selecting the sign-up page shows the service-end alert, and its OK button moves back
            // to page 0.
            @Override
            public void onPageSelected(int i) {
                tabIndex = i;

                CommonUtils.logDebug(tag, "TabIndex : " + tabIndex);
                //회원가입 탭은 서비스 종료 안내 후 로그인 탭으로 되돌림
                if (i == TAB_LOGIN) {
                    if (signUpEmailEdit != null) {
                        signUpEmailEdit.setText("");
                        signUpEmailEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                        signUpErrorView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    String message = getResources().getString(R.string.service_end);
                    DialogHelper.showAlert(
                            LoginActivity.this,
                            getString(R.string.alert_title),
                            message,
                            getResources().getString(R.string.alert_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    viewPager.setCurrentItem(0);
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * WeChat sign-in completes in WXEntryActivity, so the result is collected here when this
     * activity comes back to the front; see onAuthResult in setupWechat.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wechatLogin.onAuthCallback();
    }

    /**
     * Every result goes first to the Facebook, Google and QQ managers, then the two request codes
     * owned by this class are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        facebookLogin.onActivityResult(requestCode, resultCode, data);
        googleLogin.onActivityResult(requestCode, resultCode, data);
        qqLogin.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the extras are read directly, so SignUpActivity must return data with
        // extras. A true result marks the user logged in, sets the PIN flag to N and passes
        // success back to the caller. A false result or any other result code turns auto-login
        // off.
        if (requestCode == REQUEST_SIGN_UP) {
            if (resultCode == RESULT_OK) {
                CommonUtils.logDebug(tag, "가입 : " + data.getExtras().getBoolean("result", false));
                loginSuccess = data.getExtras().getBoolean("result", false);
                if (loginSuccess) {
                    LoginInfo.getInstance().markLoggedIn();
                    Intent mainIntent = new Intent();
                    mainIntent.putExtra("result", loginSuccess);
                    setResult(RESULT_OK, mainIntent);
                    LoginInfo.getInstance().setPinYn("N");
                    finish();
                } else {
                    AppConfig.getInstance().setAutoLogin(false);
                }
            } else {
                AppConfig.getInstance().setAutoLogin(false);
            }
        }

        // Only RESULT_OK from AccountSuspensionActivity closes the login screen; any other answer
        // leaves it open.
        if (requestCode == REQUEST_SUSPENSION) {
            if (resultCode == RESULT_OK) {
                CommonUtils.logDebug(tag, "Logout");
                finish();
            }
        }
    }

    private void setupFacebook() {
        facebookLogin = new FacebookManager(this, new FacebookManager.FacebookListener() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                CommonUtils.logDebug(tag, "FaceBook Login");

                /* make the API call */
                GraphRequest request = GraphRequest.newMeRequest(
                        result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            // Runs after executeAsync completes, by which time onLoginSuccess has
                            // set token and userId below; those two are what reach the server. The
                            // four profile fields are read in order, and the first missing one
                            // throws, so if email is absent none of them is updated from this
                            // response.
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                CommonUtils.logDebug(tag, response.toString());
                                try {
                                    email = object.getString("email");
                                    userName = object.getString("name");
                                    gender = object.getString("gender");
                                    birthday = object.getString("birthday");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //로딩 시작
                                if (progress == null) {
                                    progress = new LoadingDialog(LoginActivity.this);
                                }
                                progress.show();

                                // Sends the encrypted Facebook user id and the SHA-256 hex of the
                                // access token; snsLoginCallback handles the answer.
                                loginService.requestLogin2(joinType, CryptoUtils.encrypt(userId), CryptoUtils.sha256Hex(token), snsLoginCallback);

                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to the four fields read in onCompleted.
                parameters.putString("fields", "name,email,birthday,gender");
                request.setParameters(parameters);
                request.executeAsync();

                // A declined email permission is only logged; login still proceeds with the id and
                // token.
                if (result.getAccessToken().getDeclinedPermissions().contains("email")) {
                    CommonUtils.logDebug(tag, "Email Permission has been declined.");
                }
                // Assigned after executeAsync but before its callback can run, which is why
                // onCompleted sees them set.
                token = result.getAccessToken().getToken();
                userId = result.getAccessToken().getUserId();

                CommonUtils.logDebug(tag, "FaceBook Login");
                CommonUtils.logDebug(tag, "Token : " + (TextUtils.isEmpty(token) ? "" : "***"));
                CommonUtils.logDebug(tag, "User_id : " + userId);
            }

            @Override
            public void onLoginFailed() {
                CommonUtils.logDebug(tag, "FaceBook Login Canceled");
            }

            @Override
            public void onShareSuccess() {

            }

            @Override
            public void onShareFailed() {

            }
        });
    }

    /**
     * Only a successful result goes on; a failed or cancelled sign-in is only logged. The server
     * receives the encrypted Google account id and the SHA-256 hex of the ID token.
     */
    private void setupGoogle() {
        googleLogin = new GoogleManager(this, new GoogleManager.GoogleListener() {
            @Override
            public void onSignInResult(GoogleSignInResult result) {
                CommonUtils.logDebug(tag, "handleGoogleSignInResult:" + result.isSuccess());
                if (result.isSuccess()) {
                    googleAccount = result.getSignInAccount();

                    userName = googleAccount.getDisplayName();
                    email = googleAccount.getEmail();
                    userId = googleAccount.getId();
                    token = googleAccount.getIdToken();

                    CommonUtils.logDebug(tag, "Google SignIn name : " + googleAccount.getDisplayName());
                    CommonUtils.logDebug(tag, "Google SignIn email : " + googleAccount.getEmail());
                    CommonUtils.logDebug(tag, "Google SignIn id : " + googleAccount.getId());
                    CommonUtils.logDebug(tag, "Google SignIn token : " + (TextUtils.isEmpty(googleAccount.getIdToken()) ? "" : "***"));

                    ////로딩 시작
                    if (progress == null) {
                        progress = new LoadingDialog(LoginActivity.this);
                    }
                    progress.show();

                    loginService.requestLogin2(joinType, CryptoUtils.encrypt(userId), CryptoUtils.sha256Hex(token), snsLoginCallback);

                }
            }
        });

    }

    /**
     * The first listener handles the login result: it copies the token into the Tencent session,
     * then fetches the profile, which in turn sends the login. The second listener only logs share
     * results.
     */
    private void setupQq() {
        qqLogin = new QqManager(this,
                new BaseUiListener() {
                    @Override
                    protected void handleResult(JSONObject values) {
                        initQqToken(values);
                        updateQqUserInfo();
                    }
                },
                new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        CommonUtils.logDebug(tag, "QQ Share 성공");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        CommonUtils.logDebug(tag, "QQ Share 에러 : " + uiError.errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        CommonUtils.logDebug(tag, "QQ Share 취소");
                    }
                });
    }

    /**
     * Takes access_token, openid and expires_in from the QQ login response, and updates the
     * session only when all three are non-empty. A missing key ends the method early, with token
     * and userId holding whatever was assigned before it.
     */
    public void initQqToken(JSONObject values) {
        try {
            token = values.getString("access_token");
            userId = values.getString("openid");

            String expires = values.getString("expires_in");
            CommonUtils.logDebug(tag, "initOpenidAndToken() token : " + (TextUtils.isEmpty(token) ? "" : "***"));
            CommonUtils.logDebug(tag, "initOpenidAndToken() expires : " + expires);
            CommonUtils.logDebug(tag, "initOpenidAndToken() openId : " + userId);

            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(userId)) {
                qqLogin.tencent.setAccessToken(token, expires);
                qqLogin.tencent.setOpenId(userId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs initQqToken to have set up a valid session first; otherwise it only logs and no login
     * request is sent.
     */
    private void updateQqUserInfo() {
        if (qqLogin.tencent != null && qqLogin.tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    CommonUtils.logDebug(tag, "userInfo : " + o);
                    JSONObject response = (JSONObject) o;

                    try {
                        userName = response.getString("nickname");

                        if (response.getString("gender").equals("男")) {
                            gender = "Male";
                        } else if (response.getString("gender").equals("女")) {
                            gender = "Female";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ////로딩 시작
                    if (progress == null) {
                        progress = new LoadingDialog(LoginActivity.this);
                    }
                    progress.show();

                    loginService.requestLogin2(joinType, CryptoUtils.encrypt(userId), CryptoUtils.sha256Hex(token), snsLoginCallback);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            };
            // The UserInfo handler is stored on the manager and used at once to request the
            // profile with the current session token.
            qqLogin.qqShareHandler = new com.tencent.connect.UserInfo(this,
                    qqLogin.tencent.getQQToken());
            qqLogin.qqShareHandler.getUserInfo(listener);
        } else {
            CommonUtils.logDebug(tag, "updateUserInfo() mTencent is null or inValidSesson");
        }
    }

    public void setupWechat() {
        wechatLogin = new WechatManager(this, new WechatManager.WechatListener() {

            @Override
            public void onNotInstalled() {
                ToastUtil.showToast(LoginActivity.this, "Wechat을 설치해주세요");
            }

            @Override
            public void onAuthResult() {
                CommonUtils.logDebug(tag, "onResume() \n" + WXEntryActivity.loggedIn);
                if (WXEntryActivity.loggedIn) {

                    userName = WXEntryActivity.nickname;
                    gender = WXEntryActivity.gender;
                    userId = WXEntryActivity.openId;
                    token = WXEntryActivity.unionId;

                    ////로딩 시작
                    if (progress == null) {
                        progress = new LoadingDialog(LoginActivity.this);
                    }
                    progress.show();

                    loginService.requestLogin2(joinType, CryptoUtils.encrypt(userId), CryptoUtils.sha256Hex(token), snsLoginCallback);
                    // The PIN flag is set to N right after the request is sent, before the server
                    // has answered.
                    LoginInfo.getInstance().setPinYn("N");
                    WXEntryActivity.loggedIn = false;

                } else {
                    ToastUtil.showToast(LoginActivity.this, "Couldn't get user info from Wechat");
                }

            }
        });

        // The WeChat button is hidden at setup when WeChat is not installed.
        if (!wechatLogin.isWechatInstalled()) {
            wechatButton.setVisibility(View.GONE);
        }
    }

    public boolean validateEmail(String email) {
        boolean result = false;

        if (email.length() == 0) {
            loginErrorView.setText(getString(R.string.login_error_empty));
            loginErrorView.setVisibility(View.VISIBLE);

            emailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
            result = false;

        } else {

            //이메일 검증하기
            String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(email);

            if (m.matches()) {

                //이메일 형식을 잘 지켰다면 패스워드 칸에 아무것도 입력하지 않았는지 체크
                if (passwordEdit.getText().toString().length() == 0) {
                    loginErrorView.setText(getString(R.string.no_input_password_message));
                    loginErrorView.setVisibility(View.VISIBLE);
                    passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                    result = false;

                } else {
                    result = true;
                }

            } else {
                loginErrorView.setText(getString(R.string.login_error_not_email));
                loginErrorView.setVisibility(View.VISIBLE);

                emailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                result = false;
            }
        }
        return result;
    }

    /**
     * Same address rule as validateEmail without the password check, with errors shown on the
     * sign-up page views.
     */
    public boolean validateSignUpEmail(String email) {
        boolean result = false;

        if (email.length() == 0) {
            signUpErrorView.setText(getString(R.string.login_error_empty));
            signUpErrorView.setVisibility(View.VISIBLE);
            signUpEmailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
            result = false;

        } else {

            //이메일 검증하기
            String regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(email);

            email.indexOf("@");

            if (m.matches()) {
                result = true;

            } else {
                signUpErrorView.setText(getString(R.string.login_sign_up_error_not_email));
                signUpErrorView.setVisibility(View.VISIBLE);
                signUpEmailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                result = false;
            }
        }

        return result;
    }

    /**
     * Answer to requestEmailCheck2 from the sign-up button. When checkResult passes, the address
     * is free, and SignUpActivity starts with the address as both email and userId. Codes 4088 to
     * 4090 and any other failure all show the server message on the sign-up page, differing only
     * in the log line. A response that fails to parse shows nothing but still dismisses the
     * dialog.
     */
    private HttpResponseHandler emailCheckCallback = new HttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
            CommonUtils.logDebug(tag, "RESPONSE : " + response);
            EmailCheckResponse command = VGsonParser.parse(response, EmailCheckResponse.class);
            if (command != null) {
                //가입가능 (사용자정보 없음)
                if (VGsonParser.checkResult(command)) {
                    CommonUtils.logDebug(tag, "이메일 중복 체크 : 가입가능");
                    Intent mainIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                    mainIntent.putExtra("email", email);
                    mainIntent.putExtra("joinType", joinType);
                    mainIntent.putExtra("userId", email);
                    startActivityForResult(mainIntent, REQUEST_SIGN_UP); //가입
                } else if (command.code.equals("4088") ||
                        command.code.equals("4089") ||
                        command.code.equals("4090")) {
                    CommonUtils.logDebug(tag, "이메일 중복 : " + command.message);
                    signUpEmailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                    signUpErrorView.setText(command.message);
                    signUpErrorView.setVisibility(View.VISIBLE);

                } else {
                    CommonUtils.logDebug(tag, "기타 에러 (" + command.code + ") : " + command.message);
                    signUpEmailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                    signUpErrorView.setText(command.message);
                    signUpErrorView.setVisibility(View.VISIBLE);
                }
            }

            if (progress != null) {
                progress.dismiss();
            }
            super.onSuccess(response);
        }

        // On a network or server failure, dismisses the dialog and shows the message in an alert.
        @Override
        public void onError(String message) {
            CommonUtils.logDebug(tag, "이메일 중복체크 실패 : " + message);

            if (progress != null) {
                progress.dismiss();
            }

            DialogHelper.showAlert(LoginActivity.this, "", message, "", null);

            super.onError(message);
        }
    };

    /**
     * Used by both email login paths. A parsed response goes to handleLoginResponse before the
     * dialog is dismissed, so the dismiss also runs when that call has already finished the
     * activity.
     */
    private HttpResponseHandler loginCallback = new HttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
            CommonUtils.logDebug(tag, "RESPONSE : " + response);
            LoginResponse command = VGsonParser.parse(response, LoginResponse.class);
            if (command != null) {
                handleLoginResponse(command);
            }

            if (progress != null) {
                progress.dismiss();
            }

            super.onSuccess(response);
        }

        @Override
        public void onError(String message) {
            if (progress != null) {
                progress.dismiss();
            }

            super.onError(message);
            CommonUtils.logDebug(tag, "이메일 로그인 : 에러 : " + message);
            DialogHelper.showAlert(LoginActivity.this, "", message, "", null);
        }
    };

    /**
     * Same handling as loginCallback, used by the four social providers; only the error log text
     * differs.
     */
    private HttpResponseHandler snsLoginCallback = new HttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
            CommonUtils.logDebug(tag, "RESPONSE : " + response);
            LoginResponse command = VGsonParser.parse(response, LoginResponse.class);
            if (command != null) {
                handleLoginResponse(command);
            }

            if (progress != null) {
                progress.dismiss();
            }

            super.onSuccess(response);
        }

        @Override
        public void onError(String message) {
            if (progress != null) {
                progress.dismiss();
            }
            super.onError(message);
            CommonUtils.logDebug(tag, "SNS로그인 : 에러 : " + message);

            DialogHelper.showAlert(LoginActivity.this, "", message, "", null);
        }
    };

    /**
     * Dispatches on the server code, and does nothing without resultData. checkResult means
     * success; otherwise the code picks the reaction, with joinType choosing between inline errors
     * for email login and alerts for social login. The profile is stored in LoginInfo whenever
     * present, even on failure.
     */
    private void handleLoginResponse(LoginResponse command) {
        if (command == null || command.resultData == null) {
            return;
        }

        Profile profile = command.resultData.userInfo;
        if (profile != null) {
            LoginInfo.getInstance().setProfile(profile);
        }

        //서버로 부터 받은 code값을 읽어온다.
        if (VGsonParser.checkResult(command)) {
            //로그인 성공의 경우
            AppConfig.getInstance().setAutoLogin(true);
            // The success branch reads profile without a null check, so a successful response must
            // carry userInfo.
            AppConfig.getInstance().setUserToken(profile.userToken.accessToken);

            if (profile.pwdTempYn != null && profile.pwdTempYn.toString().equalsIgnoreCase("Y")) {
                ToastUtil.showToast(this, getString(R.string.temp_password_change));
            }
            loginService.requestPushOn2();
            //이메일로그인으로 인한 로그인 성공
            if ("EMAIL".equals(joinType)) {

                CommonUtils.logDebug(tag, "이메일 로그인 성공");

            } else { //소셜로그인으로 인한 로그인 성공
                CommonUtils.logDebug(tag, "SNS로그인 성공");
            }

            LoginInfo.getInstance().setProfile(profile);
            // The PIN flag is forced to N when missing, whether it arrives as null or as the text
            // "null".
            if (profile.pinYn == null || profile.pinYn.equals("null")) {
                LoginInfo.getInstance().setPinYn("N");
            }

            loginService.logLoginStats();
            LoginInfo.getInstance().markLoggedIn();
            loginSuccess = true;

            Intent mainIntent = new Intent();
            mainIntent.putExtra("result", loginSuccess);

            setResult(RESULT_OK, mainIntent);
            finish();

        } else if (command.code.equals("4085")) {
            //sns 로그인 아닐때
            if ("EMAIL".equals(joinType)) {

                //로그인 연속 5회 이상 실패 시 임시비밀번호 발송 안내
                if (command.resultData != null && command.resultData.userInfo != null && command.resultData.userInfo.failLoginCount >= 5) {
                    // Example: a failLoginCount of 5 or more shows the temporary-password alert,
                    // while 4 shows the server message inline; either way the email field is then
                    // marked as in error.
                    DialogHelper.showAlert(this, "", getString(R.string.temporary_password_mail), "", null);

                    //로그인 실패 문구 표시
                } else {
                    loginErrorView.setText(command.message);
                }

                loginErrorView.setVisibility(View.VISIBLE);
                emailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);

            } else {
                // For social logins, code 4085 shows the service-end alert instead of an inline
                // error.
                String message = getResources().getString(R.string.service_end);
                DialogHelper.showAlert(
                        this,
                        getString(R.string.alert_title),
                        message,
                        getResources().getString(R.string.alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }

        } else if (command.code.equals("4086")) {

            //SNS 로그인 아닐때
            if ("EMAIL".equals(joinType)) {

                // For email login, code 4086 marks the password field; it is ignored for social
                // logins.
                loginErrorView.setText(command.message);
                loginErrorView.setVisibility(View.VISIBLE);
                passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
            }

        } else if (command.code.equals("4087")) {
            loginErrorView.setText(command.message);
            loginErrorView.setVisibility(View.VISIBLE);

        } else if (command.code.equals("4094")) {
            // Stores the access token, then opens SignUpActivity in email-confirmation mode with
            // name, email and uno taken from LoginInfo; its answer returns through
            // REQUEST_SIGN_UP.
            AppConfig.getInstance().setUserToken(profile.userToken.accessToken);

            //SNS 로그인 아닐때
            if ("EMAIL".equals(joinType)) {

                CommonUtils.logDebug(tag, "이메일 로그인 성공");

            } else {
                CommonUtils.logDebug(tag, "SNS로그인 성공");
            }

            CommonUtils.logDebug(tag, "이메일 인증 전. 이메일 인증 액티비티로 이동");
            Intent mainIntent = new Intent(this, SignUpActivity.class);
            mainIntent.putExtra("toConfirmEmail", true);
            mainIntent.putExtra("name", LoginInfo.getInstance().name);
            mainIntent.putExtra("email", LoginInfo.getInstance().email);
            mainIntent.putExtra("uno", LoginInfo.getInstance().uno);
            mainIntent.putExtra("joinType", joinType);

            startActivityForResult(mainIntent, REQUEST_SIGN_UP); //가입

        } else if (command.code.equals("4095")) {
            CommonUtils.logDebug(tag, "이메일 로그인 : 로그인 실패(4095) : " + command.message);

            loginErrorView.setText(command.message);
            loginErrorView.setVisibility(View.VISIBLE);

        } else if (command.code.equals("4096")) {
            loginErrorView.setText(command.message);
            loginErrorView.setVisibility(View.VISIBLE);

        } else if (command.code.equals("4097")) {
            loginErrorView.setText(command.message);
            loginErrorView.setVisibility(View.VISIBLE);

            if (profile != null) {
                // Codes 4097 and 4098 open AccountSuspensionActivity with the leave dates and
                // differ only in suspension_type, while 4099 sends the decrypted email instead of
                // dates. In each case the inline error is hidden again once the activity starts;
                // without a profile only a log line is written.
                Intent mainIntent = new Intent(this, AccountSuspensionActivity.class);
                mainIntent.putExtra("uno", profile.uno);
                mainIntent.putExtra("reqDate", profile.userLeave.leaveRequestDate);
                mainIntent.putExtra("dueDate", profile.userLeave.leaveReserveDate);
                mainIntent.putExtra("suspension_type", "leave");

                CommonUtils.logDebug(tag, "탈퇴예정 정보 : " + profile.uno + ", " + profile.userLeave.leaveRequestDate + ", " + profile.userLeave.leaveReserveDate);
                startActivityForResult(mainIntent, REQUEST_SUSPENSION);
                loginErrorView.setVisibility(View.INVISIBLE);
            } else {
                CommonUtils.logDebug(tag, "탈퇴예정 계정 정보 받아올 수 없음");
            }

        } else if (command.code.equals("4098")) {
            loginErrorView.setText(command.message);
            loginErrorView.setVisibility(View.VISIBLE);

            if (profile != null) {
                Intent mainIntent = new Intent(this, AccountSuspensionActivity.class);
                mainIntent.putExtra("uno", profile.uno);
                mainIntent.putExtra("reqDate", profile.userLeave.leaveRequestDate);
                mainIntent.putExtra("dueDate", profile.userLeave.leaveReserveDate);
                mainIntent.putExtra("suspension_type", "suspend");

                CommonUtils.logDebug(tag, "탈퇴예정 정보 : " + profile.uno + ", " + profile.userLeave.leaveRequestDate + ", " + profile.userLeave.leaveReserveDate);
                startActivityForResult(mainIntent, REQUEST_SUSPENSION);
                loginErrorView.setVisibility(View.INVISIBLE);
            } else {
                CommonUtils.logDebug(tag, "탈퇴예정 계정 정보 받아올 수 없음");
            }

        } else if (command.code.equals("4099")) {
            loginErrorView.setText(command.message);
            loginErrorView.setVisibility(View.VISIBLE);

            if (profile != null) {
                Intent mainIntent = new Intent(this, AccountSuspensionActivity.class);
                mainIntent.putExtra("uno", profile.uno);
                // The profile email is decrypted before it is passed on.
                mainIntent.putExtra("email", CryptoUtils.decrypt(profile.email));
                mainIntent.putExtra("suspension_type", "sleep");
                startActivityForResult(mainIntent, REQUEST_SUSPENSION);
                loginErrorView.setVisibility(View.INVISIBLE);
            } else {
                CommonUtils.logDebug(tag, "탈퇴예정 계정 정보 받아올 수 없음");
            }

        } else {
            // Any other code shows the server message inline.
            CommonUtils.logDebug(tag, "기타 에러 (" + command.code + ") : " + command.message);
            loginErrorView.setText(command.message);
            loginErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the two pages on demand and binds their views into the activity's fields. Page
     * positions equal TAB_LOGIN and TAB_SIGN_UP, and the title list fixes the count at two.
     */
    private class LoginPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<String> titles;

        public LoginPagerAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(c);
            titles = new ArrayList<String>();
            titles.add(getString(R.string.alert_login));
            titles.add(getString(R.string.sign_up_sign_up));
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is its own key, since instantiateItem returns the view.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;

            switch (position) {
                case TAB_LOGIN:
                    // Inflated without a parent because it is added to the container at the end of
                    // this method.
                    view = inflater.inflate(R.layout.viewpager_login_child, null);
                    emailEdit = (EditText) view.findViewById(R.id.email_edit_text);
                    emailCancelButton = (ImageView) view.findViewById(R.id.email_cancel_btn);
                    passwordEdit = (EditText) view.findViewById(R.id.pw_edit_text);
                    passwordToggleButton = (ImageView) view.findViewById(R.id.pw_toggle_btn);
                    loginErrorView = (TextView) view.findViewById(R.id.login_err_msg);
                    loginButton = (TextView) view.findViewById(R.id.login_btn);

                    forgetPasswordView = (TextView) view.findViewById(R.id.login_forget_pw);

                    PublicFunction.attachPressEffect(loginButton);

                    // Focusing either field clears both error backgrounds and hides the message,
                    // so a new attempt starts clean.
                    emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            emailEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                            passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                            loginErrorView.setVisibility(View.INVISIBLE);
                        }
                    });

                    passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            emailEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                            passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                            loginErrorView.setVisibility(View.INVISIBLE);
                        }
                    });

                    emailEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        // The clear button shows only while the field holds text; the password
                        // toggle below follows the same rule.
                        @Override
                        public void afterTextChanged(Editable editable) {
                            //엑스 버튼 표시처리
                            if (editable.toString().length() == 0) {
                                emailCancelButton.setVisibility(View.GONE);
                            } else {
                                emailCancelButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    passwordEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            //비밀번호 보기 버튼 표시처리
                            if (editable.toString().length() == 0) {
                                passwordToggleButton.setVisibility(View.GONE);
                            } else {
                                passwordToggleButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Enter on the password field submits like the login button, but without the
                    // network check and without copying the address into email. The key is
                    // reported as handled even when validation fails, so the default Enter
                    // handling does not run.
                    passwordEdit.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            boolean isKeyHandled = false;

                            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)) {
                                if (validateEmail(emailEdit.getText().toString())) {

                                    joinType = "EMAIL";

                                    ////로딩 시작
                                    if (progress == null) {
                                        progress = new LoadingDialog(LoginActivity.this);
                                    }
                                    progress.show();

                                    // The address is encrypted and the password sent as its
                                    // SHA-256 hex, in the same argument slots that social logins
                                    // fill with user id and token.
                                    loginService.requestLogin2(joinType, CryptoUtils.encrypt(emailEdit.getText().toString()),
                                            CryptoUtils.sha256Hex(passwordEdit.getText().toString()), loginCallback);
                                }
                                isKeyHandled = true;
                            }
                            return isKeyHandled;
                        }
                    });

                    // A tap on a field that already has focus fires no focus change, so the click
                    // listener also hides the message.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loginErrorView.setVisibility(View.INVISIBLE);
                        }
                    };

                    passwordEdit.setOnClickListener(clickListener);
                    emailEdit.setOnClickListener(clickListener);

                    emailCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emailEdit.setText("");
                        }
                    });

                    passwordToggleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After each swap of the transformation method, the cursor is moved
                            // back to the end of the text.
                            if (passwordVisible) {
                                passwordToggleButton.setImageResource(R.drawable.btn_login_not_view);
                                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                passwordEdit.setSelection(passwordEdit.getText().length());
                                passwordVisible = false;
                            } else {
                                passwordToggleButton.setImageResource(R.drawable.btn_login_view);
                                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                passwordEdit.setSelection(passwordEdit.getText().length());
                                passwordVisible = true;
                            }
                        }
                    });

                    forgetPasswordView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkStatus.getInstance().isNetworkConnected(LoginActivity.this)) {
                                String errorMessage = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
                                DialogHelper.showAlert(LoginActivity.this, "", errorMessage, "", null);
                            } else {
                                Intent mainIntent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                                startActivity(mainIntent);
                            }

                        }
                    });

                    // Resets the error display before validating, so the markings from
                    // validateEmail reflect only this attempt.
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!NetworkStatus.getInstance().isNetworkConnected(LoginActivity.this)) {
                                String errorMessage = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
                                DialogHelper.showAlert(LoginActivity.this, "", errorMessage, "", null);

                            } else {

                                joinType = "EMAIL";
                                emailEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                                passwordEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                                loginErrorView.setVisibility(View.INVISIBLE);

                                if (validateEmail(emailEdit.getText().toString())) {
                                    // The address is kept in email before the request; Enter on
                                    // the password field does not record it.
                                    email = emailEdit.getText().toString();

                                    ////로딩 시작
                                    if (progress == null) {
                                        progress = new LoadingDialog(LoginActivity.this);
                                    }
                                    progress.show();

                                    loginService.requestLogin2(joinType, CryptoUtils.encrypt(emailEdit.getText().toString()),
                                            CryptoUtils.sha256Hex(passwordEdit.getText().toString()), loginCallback);
                                }
                            }
                        }
                    });

                    passwordEdit.setTypeface(Typeface.DEFAULT);
                    // Masking starts on, matching the initial false of passwordVisible.
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

                    break;

                case TAB_SIGN_UP:
                    view = inflater.inflate(R.layout.viewpager_signup_child, null);

                    signUpEmailEdit = (EditText) view.findViewById(R.id.email_edit_text);
                    signUpEmailCancelButton = (ImageView) view.findViewById(R.id.email_cancel_btn);
                    signUpErrorView = (TextView) view.findViewById(R.id.signup_err_msg);
                    signUpButton = (TextView) view.findViewById(R.id.signup_btn);

                    PublicFunction.attachPressEffect(signUpButton);

                    signUpEmailEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            //엑스 버튼 표시처리
                            if (editable.toString().length() == 0) {
                                signUpEmailCancelButton.setVisibility(View.GONE);
                            } else {
                                signUpEmailCancelButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    signUpEmailCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            signUpEmailEdit.setText("");
                        }
                    });

                    signUpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkStatus.getInstance().isNetworkConnected(LoginActivity.this)) {
                                String errorMessage = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
                                DialogHelper.showAlert(LoginActivity.this, "", errorMessage, "", null);

                            } else {
                                joinType = "EMAIL";

                                int index = signUpEmailEdit.getText().toString().indexOf("@");
                                String subEmail = signUpEmailEdit.getText().toString().substring(index + 1);

                                //이메일도메인 체크
                                domainValid = false;
                                try {
                                    // Blocks the click for up to 2000 ms while waiting for the
                                    // probe. A timeout or other failure is caught, and domainValid
                                    // keeps the false set just above unless the worker thread has
                                    // already written it.
                                    new DomainCheckTask().execute(new String[]{"http://www." + subEmail}).get(2000, TimeUnit.MILLISECONDS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Both the address format and the domain probe must pass before
                                // the email check is sent. A non-empty address failing either gets
                                // the same not-an-email message, while an empty one keeps the
                                // message from validateSignUpEmail.
                                if (validateSignUpEmail(signUpEmailEdit.getText().toString()) && domainValid) {
                                    email = signUpEmailEdit.getText().toString();
                                    signUpEmailEdit.setBackgroundResource(R.drawable.login_edittext_bg);
                                    signUpErrorView.setVisibility(View.INVISIBLE);

                                    ////로딩 시작
                                    if (progress == null) {
                                        progress = new LoadingDialog(LoginActivity.this);
                                    }
                                    progress.show();

                                    // email is set just above, and emailCheckCallback reads it to
                                    // fill the SignUpActivity extras.
                                    loginService.requestEmailCheck2(email, emailCheckCallback);

                                } else if (signUpEmailEdit.getText().toString().length() != 0) {
                                    signUpErrorView.setText(getString(R.string.login_sign_up_error_not_email));
                                    signUpErrorView.setVisibility(View.VISIBLE);
                                    signUpEmailEdit.setBackgroundResource(R.drawable.login_edittext_bg_error);
                                }
                            }
                        }
                    });

                    break;
            }

            container.addView(view, 0);
            return view;
        }

        /**
         * Removes the page view; the activity fields keep pointing at its views until the page is
         * instantiated again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Probes whether a web server answers for the domain. execute receives a String[], which Java
     * passes as the varargs array itself, so the cast in doInBackground holds. The flag is written
     * on the worker thread inside checkDomainReachable and again in onPostExecute, and the worker
     * write is the one the click handler sees right after get returns.
     */
    static class DomainCheckTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return checkDomainReachable((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {

            setDomainValid((Boolean) o);

        }

        /**
         * Redirects are not followed, so 200, 301 and 302 all count as reachable. Any other
         * status, such as 404, or an IO error gives false, and a malformed URL also falls through
         * to false.
         */
        protected Boolean checkDomainReachable(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("GET");
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK ||
                        conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                        conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {

                    domainValid = true;
                    return new Boolean(true);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
                domainValid = false;
                return false;
            }
            domainValid = false;
            return false;
        }

        protected void setDomainValid(Boolean domainValid) {
            LoginActivity.domainValid = domainValid;
        }
    }

    /**
     * Releases the WeChat and QQ managers when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wechatLogin != null) {
            wechatLogin.release();
        }
        if (qqLogin != null) {
            qqLogin.release();
        }
    }

    /**
     * Hides the soft keyboard whenever another screen, such as a provider sign-in, comes to the
     * front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.logDebug(tag, "onPause()");
        hideKeyboard2();
    }

    /**
     * Acts only when a view has focus, and clears that focus after hiding the keyboard.
     */
    private void hideKeyboard2() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
            CommonUtils.logDebug(tag, "hideKeyboard()");
        }
    }
}
