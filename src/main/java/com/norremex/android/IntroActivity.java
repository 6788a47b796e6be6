/*
 * Runs the startup sequence as a chain of callbacks: a service status check, the required
 * permission consent, a first-launch push consent, the loading request for configuration, auto
 * login, and finally the walkthrough or main screen. Each step starts the next from its completion
 * handler, and failed status or loading requests still move on to the next step. Two flags,
 * delayFinished and loginFinished, join the login result with a splash timer, so navigation
 * happens when the later of the two completes. The popup data from the loading response is kept in
 * a field and passed to the next screen.
 */
package com.norremex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.norremex.android.membership.LoginInfo;
import com.norremex.android.membership.LoginManager2;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.LoadingResponse;
import com.norremex.android.parser.LoginResponse;
import com.norremex.android.parser.PopupInfo;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.ServiceEnd;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IntroActivity extends android.support.v7.app.AppCompatActivity {

    private final String logTag = getClass().getSimpleName();

    private ImageView logoView;

    /**
     * Ties the startActivityForResult call for the consent screen to the check in
     * onActivityResult.
     */
    private final int authRequestCode = 1231;
    /**
     * Measured from the moment autoLogin starts, not from app launch, so even an instant login
     * waits 2000 ms before navigating.
     */
    private long splashDelayMs = 2000;
    /**
     * Set by the splash timer. Read by the login paths to decide whether they should navigate
     * themselves.
     */
    private boolean delayFinished = false;
    /**
     * Set by every login path, including failure and auto login off. Read by the timer for the
     * same join.
     */
    private boolean loginFinished = false;

    private LoginManager2 loginManager;
    private String savedUserId;

    /**
     * Set only when the loading response passes its result check. A null value means no popup
     * extra is added on navigation.
     */
    private PopupInfo popupInfo = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        // 서비스 강제 중지 체크
        requestServiceStatus();

    }

    /**
     * Bound only once the status response arrives, because the view is then used to post the
     * one-second delay before the consent check.
     */
    private void bindLogo() {
        logoView = (ImageView) findViewById(R.id.intro_norremex_logo);
    }

    /**
     * A stored cell consent skips the consent screen entirely.
     */
    private void checkAuthAgreement() {
        if (AppConfig.getInstance().isAuthCell()) {
            checkPushAgreement();
        } else {
            Intent intent = new Intent(this, AuthAgreeActivity.class);
            intent.putExtra("first", true);
            startActivityForResult(intent, authRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (authRequestCode == requestCode) {
            CommonUtils.logDebug(logTag, "auth 응답했다.");
            // The result code is ignored: AuthAgreeActivity writes the flag directly, so the
            // stored value alone decides whether startup continues.
            if (AppConfig.getInstance().isAuthCell()) {
                checkPushAgreement();
            } else {
                // The user closed the consent screen without granting the required permission, so
                // the intro ends here.
                finish();
            }
        }
    }

    /**
     * Asked only on first launch. Either answer sets both push flags to the same value, then shows
     * a dated notice. The loading request starts only from that notice's OK button.
     */
    private void checkPushAgreement() {
        if (AppConfig.getInstance().isAppFirst()) {
            String message = getResources().getString(R.string.popup_message_push_agree);
            DialogHelper.showConfirm(IntroActivity.this, getString(R.string.popup_title_push) , message ,
                    getResources().getString(R.string.alert_agree),
                    getResources().getString(R.string.alert_dontagree),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.getInstance().setPushOn(true);
                            AppConfig.getInstance().setMarketingPushOn(true);
                            dialog.dismiss();

                            // Today's date in the default locale, formatted into the notice text
                            // through the string resource's format placeholder.
                            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            String message = String.format(getResources().getString(R.string.popup_message_push_marketing_receive), dateStr);
                            DialogHelper.showAlert(IntroActivity.this, getString(R.string.popup_title_push), message, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestLoadingInfo();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.getInstance().setPushOn(false);
                            AppConfig.getInstance().setMarketingPushOn(false);
                            dialog.dismiss();

                            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            String message = String.format(getResources().getString(R.string.popup_message_push_marketing_dont_receive), dateStr);
                            DialogHelper.showAlert(IntroActivity.this, getString(R.string.popup_title_push), message, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestLoadingInfo();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
            );
        } else {
            requestLoadingInfo();
        }
    }


    // 자동로그인
    private void autoLogin() {
        // Each of the three paths below sets loginFinished and navigates only if the splash timer
        // has already run. Otherwise the timer posted at the end navigates.
        loginManager = new LoginManager2(this);
        savedUserId = AppConfig.getInstance().getUserToken();
        if (AppConfig.getInstance().isAutoLogin()) {
            CommonUtils.logDebug(logTag, "Auto Login is on");
            // Auto login is on but no token is stored. The user is treated as logged out, and auto
            // login is switched off so the next launch skips this branch.
            if(savedUserId == null || "".equals(savedUserId)) {

                loginFinished = true;
                AppConfig.getInstance().setAutoLogin(false);
                LoginInfo.getInstance().logout();

                if (delayFinished) {
                    goToMainScreen();
                }

            } else {

                loginManager.requestAutoLogin(savedUserId, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        LoginResponse logined = VGsonParser.parse(responseString, LoginResponse.class);
                        // A response that fails to parse leaves the login state as it was, but
                        // still counts as finished so startup isn't stuck.
                        if (logined != null) {
                            if (VGsonParser.checkResult(logined)) {
                                CommonUtils.logDebug(logTag, "로그인 성공");

                                Profile profile = logined.resultData.userInfo;

                                LoginInfo.getInstance().markLoggedIn();
                                LoginInfo.getInstance().setProfile(profile);

                                // A missing PIN flag, or the literal text "null" from the server,
                                // is stored as "N".
                                if(profile.pinYn == null || profile.pinYn.equals("null")) LoginInfo.getInstance().setPinYn("N");

                                CommonUtils.logDebug(logTag, "userInfo : " + LoginInfo.getInstance().name+ ", " + LoginInfo.getInstance().email
                                                + ", "+LoginInfo.getInstance().birthday+ ", "+LoginInfo.getInstance().gender+ ", "+LoginInfo.getInstance().countryLocale.code+ ", " +
                                                LoginInfo.getInstance().mobileNo + ", " + LoginInfo.getInstance().userId + ", " + LoginInfo.getInstance().uno + ", " + LoginInfo.getInstance().pinYn);
                                // A successful login records login stats and turns push on at the
                                // server. A rejected login below turns push off instead.
                                loginManager.logLoginStats();
                                loginManager.requestPushOn2();
                            } else {
                                CommonUtils.logDebug(logTag, "로그인 실패 : " + logined.message + logined.code);
                                LoginInfo.getInstance().logout();
                                AppConfig.getInstance().setAutoLogin(false);

                                loginManager.requestPushOff2();
                            }
                        }

                        // Whichever of this callback and the timer runs second sees the other flag
                        // set and navigates.
                        loginFinished = true;

                        if (delayFinished) {
                            goToMainScreen();
                        }

                        super.onSuccess(responseString);
                    }

                    @Override
                    public void onError(String errorResponse) {
                        CommonUtils.logDebug(logTag, "로그인 실패(onFailure) : " + errorResponse);
                        AppConfig.getInstance().setAutoLogin(false);
                        LoginInfo.getInstance().logout();
                        loginFinished = true;

                        if (delayFinished) {
                            goToMainScreen();
                        }
                        super.onError(errorResponse);
                    }
                });
            }
        } else {
            CommonUtils.logDebug(logTag, "Auto Login is off");
            loginFinished = true;

            if (delayFinished) {
                goToMainScreen();
            }
        }

        // The timer is posted after the login request starts. If login already finished, this is
        // the one that navigates, after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFinished = true;

                if (loginFinished) {
                    goToMainScreen();
                }
            }
        }, splashDelayMs);
    }

    /**
     * A serviceOff value of "Y" in any letter case shows a closing notice and exits the process.
     * Any other value, a parse exception or a request error moves on to the consent check after
     * one second.
     */
    private void requestServiceStatus() {

        HttpRequest httpRequest = new HttpRequest(IntroActivity.this);
        httpRequest.start(
                "https://api.app.example/api/v1/loading/service",
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);

                        try {
                            ServiceEnd serviceEnd = VGsonParser.parse(responseString, ServiceEnd.class);
                            CommonUtils.logDebug(logTag, "requestEnd() : " + serviceEnd.resultData.serviceOff); // Y(중지), N(정상)

                            if(serviceEnd.resultData.serviceOff.equalsIgnoreCase("Y")) {
                                DialogHelper.showAlert(IntroActivity.this, "", getString(R.string.service_app_end), getString(R.string.alert_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                System.exit(0);
                                            }
                                        });
                            }else {

                                bindLogo();

                                // The one-second wait is posted on the logo view, so the sequence
                                // continues only when that view exists in the layout.
                                if (logoView != null) {

                                    logoView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            checkAuthAgreement();
                                        }
                                    }, 1000);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Parse failures, such as a response with no resultData, take the same
                            // path as a network error, so startup still continues.
                            onError(responseString);
                        }
                    }

                    @Override
                    public void onError(String errorResponse) {
                        CommonUtils.logDebug(logTag, "requestEnd() ");
                        bindLogo();

                        if (logoView != null) {

                            logoView.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    checkAuthAgreement();
                                }
                            }, 1000);
                        }

                        super.onError(errorResponse);
                    }
                }
        );

    }

    /**
     * Every outcome of the loading request except the forced update ends in autoLogin: a rejected
     * result, an unparsable body, an exception or a network error.
     */
    private void requestLoadingInfo() {

        HttpRequest httpRequest = new HttpRequest(IntroActivity.this);
        httpRequest.start(
                "https://api.app.example/api/v1/loading",
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        try {
                            LoadingResponse loadingInfo = VGsonParser.parse(responseString, LoadingResponse.class);
                            if (loadingInfo != null) {
                                if (VGsonParser.checkResult(loadingInfo)) {

                                    CommonUtils.logDebug(logTag, "requestLoading() 광고 url : " + loadingInfo.resultData.config.adUrl);
                                    // The ad URL is stored before the version check, so it is
                                    // saved even when a forced update follows.
                                    AppConfig.getInstance().setAdUrl(loadingInfo.resultData.config.adUrl);
                                    popupInfo = loadingInfo.resultData.popup;

                                    // Dot-separated parts are compared as numbers. A server
                                    // appVersion of "1.3.0" sorts after "1.2.0" and forces the
                                    // update. autoLogin is then never reached, so the intro ends
                                    // at the store.
                                    if (compareVersions("1.2.0", loadingInfo.resultData.config.appVersion) < 0) {

                                        // Opens this package's store page and then finishes the
                                        // intro whether or not the store intent could start. An
                                        // exception here is only printed.
                                        DialogHelper.showAlert(IntroActivity.this, "", getString(R.string.force_update_message), getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                                                    goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                                                    startActivity(goToMarket);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                    } else if ("1.2.0".compareTo(loadingInfo.resultData.config.appVersion) == 1) {
                                        autoLogin();
                                    } else {
                                        autoLogin();
                                    }
                                } else {
                                    autoLogin();
                                }
                            } else {
                                autoLogin();
                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                            autoLogin();
                        }
                    }

                    @Override
                    public void onError(String errorResponse) {
                        CommonUtils.logDebug(logTag, "requestLoading() 에러");
                        super.onError(errorResponse);
                        autoLogin();
                    }
                }
        );

    }



    /**
     * Compares dot-separated versions part by part and returns on the first difference. Missing
     * parts count as "0". For example, "1.2" vs "1.2.0" gives 0, and "1.2.0" vs "1.10" compares 2
     * with 10 and returns -1. A part that isn't a whole number falls back to String.compareTo for
     * that pair, which can return any negative or positive number. The caller only tests the sign.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                int ix = Integer.parseInt(x.trim());
                int iy = Integer.parseInt(y.trim());
                c = ix < iy ? -1 : (ix == iy ? 0 : 1);
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * The walkthrough goes to first-launch users and the main screen to everyone else. Both paths
     * forward the launch intent's data URI and extras, add popupInfo under the key "popupInfo"
     * when present, and finish so back cannot return to the intro.
     */
    private void goToMainScreen() {

        if (AppConfig.getInstance().isAppFirst()) {

            Intent mainIntent = new Intent(IntroActivity.this, WalkThroughActivity.class);
            mainIntent.setData(getIntent().getData());

            // Incoming extras are copied first, so the popupInfo bundle added next overwrites any
            // extra with the same key.
            if (getIntent().getExtras() != null) {
                mainIntent.putExtras(getIntent().getExtras());
            }

            if (popupInfo != null) {
                Bundle ideoBundle = new Bundle();
                ideoBundle.putSerializable("popupInfo", popupInfo);
                mainIntent.putExtras(ideoBundle);
            }

            startActivity(mainIntent);

            finish();

        } else {

            Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
            mainIntent.setData(getIntent().getData());

            if (getIntent().getExtras() != null) {
                mainIntent.putExtras(getIntent().getExtras());
            }

            if (popupInfo != null) {
                Bundle ideoBundle = new Bundle();
                ideoBundle.putSerializable("popupInfo", popupInfo);
                mainIntent.putExtras(ideoBundle);
            }

            startActivity(mainIntent);

            finish();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Left empty so the back key does nothing while the startup chain is running.
     */
    @Override
    public void onBackPressed() {

    }
}
