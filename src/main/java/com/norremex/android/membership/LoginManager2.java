/*
 * Builds POST requests through HttpRequest for login, auto login, the email check and push on/off,
 * and records login statistics with Crashlytics Answers. Login and email-check responses go to the
 * caller's handler, while push on/off use their own handlers that only log the outcome.
 * logLoginStats and requestPushOn2 read the shared LoginInfo, so it must be filled first;
 * logLoginStats needs a non-null countryLocale.
 */
package com.norremex.android.membership;

import android.app.Activity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.norremex.android.AppConfig;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.LoadingDialog;

public class LoginManager2 {

    private final String TAG = "LoginManager";
    /**
     * Passed to every HttpRequest as its context.
     */
    private Activity mContext = null;
    private LoadingDialog mLoadingDialog = null;

    /**
     * A single-constant enum that serves as a holder for the join-type strings, read as
     * LoginType.INSTANCE.email and so on.
     */
    public enum LoginType{
        INSTANCE;
        public final String email = "EMAIL";
        public final String google = "GOOGLE";
        public final String facebook = "FACEBOOK";
        public final String qq = "QQ";
        public final String wechat = "WECHAT";
    }

    public LoginManager2(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Only the exact string "EMAIL" takes the email path; any other type, including null, goes to
     * the SNS login.
     */
    public void requestLogin2(String type, String userId, String passwordOrToken, HttpResponseHandler handler){
        CommonUtils.logDebug(TAG, "requestLogin()");
        CommonUtils.logDebug(TAG, "LOGIN TYPE " + type);
        if(LoginType.INSTANCE.email.equals(type)) {
            requestEmailLogin(userId, passwordOrToken, handler);
        }else {
            requestSnsLogin(type, userId, passwordOrToken, handler);
        }
    }

    public void requestAutoLogin(String pinNumber, HttpResponseHandler handler){
        HttpRequest httpRequest = new HttpRequest(mContext);
        // The pin number is sent under the accessToken parameter, and the response goes straight
        // to the caller's handler.
        httpRequest.addParam("accessToken", pinNumber);
        httpRequest.start("https://api.app.example/api/v1/auth/loginAuto", HttpRequest.RequestMethod.SEND_POST, handler);
    }


    public void requestEmailLogin(String id, String password, HttpResponseHandler handler){

        HttpRequest httpRequest = new HttpRequest(mContext);
        httpRequest.addParam("userId", id);
        httpRequest.addParam("password", password);
        // The stored push id is sent along with the credentials on every email login.
        httpRequest.addParam("pushToken", AppConfig.getInstance().getGcmPushId());
        httpRequest.start("https://api.app.example/api/v1/auth/login", HttpRequest.RequestMethod.SEND_POST, handler);
    }

    public void requestSnsLogin(String type, String userId, String token, HttpResponseHandler handler){
        HttpRequest httpRequest = new HttpRequest(mContext);
        httpRequest.addParam("userId", userId);
        httpRequest.addParam("snsToken", token);
        httpRequest.addParam("pushToken", AppConfig.getInstance().getGcmPushId());
        // joinType is added only for the four recognised SNS types, with the same string as type.
        // Any other type sends the request without joinType.
        if(LoginType.INSTANCE.facebook.equals(type)) {
            httpRequest.addParam("joinType", LoginType.INSTANCE.facebook);
        }else if(LoginType.INSTANCE.google.equals(type)) {
            httpRequest.addParam("joinType", LoginType.INSTANCE.google);
        }else if(LoginType.INSTANCE.qq.equals(type)) {
            httpRequest.addParam("joinType", LoginType.INSTANCE.qq);
        }else if(LoginType.INSTANCE.wechat.equals(type)) {
            httpRequest.addParam("joinType", LoginType.INSTANCE.wechat);
        }

        httpRequest.start("https://api.app.example/api/v1/auth/loginSNS", HttpRequest.RequestMethod.SEND_POST, handler);
    }

    public void requestEmailCheck2(String info, HttpResponseHandler handler){
        CommonUtils.logDebug(TAG, "requestEmailCheck()");
        HttpRequest httpRequest = new HttpRequest(mContext);
        // The email is encrypted with CryptoUtils before it is sent.
        httpRequest.addParam("email", CryptoUtils.encrypt(info));
        httpRequest.start("https://api.app.example/api/v1/join/checkEmail", HttpRequest.RequestMethod.SEND_POST, handler);
    }

    /**fabric 통계 작업**/
    public void logLoginStats(){
        // Stays empty when joinType matches none of the five types, including when it is null.
        String type = "";
        if (LoginType.INSTANCE.email.equals(LoginInfo.getInstance().joinType)){
            type = "Email";
        }
        else if (LoginType.INSTANCE.facebook.equals(LoginInfo.getInstance().joinType)){
            type = "FaceBook";
        }
        else if (LoginType.INSTANCE.google.equals(LoginInfo.getInstance().joinType)){
            type = "Google+";
        }
        else if (LoginType.INSTANCE.qq.equals(LoginInfo.getInstance().joinType)){
            type = "QQ";
        }
        else if (LoginType.INSTANCE.wechat.equals(LoginInfo.getInstance().joinType)){
            type = "Wechat";
        }

        String userGender = "";
        // The comparison ignores case, so "MAN" logs as Man. Any other value, including null, logs
        // as Woman.
        if ("man".equalsIgnoreCase(LoginInfo.getInstance().gender)){
            userGender = "Man";
        }else{
            userGender = "Woman";
        }

        // countryLocale must be set; its name is logged as the Locale attribute.
        String userCountry = LoginInfo.getInstance().countryLocale.name;

        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod(type)
                .putSuccess(true)
                .putCustomAttribute("Gender", userGender)
                .putCustomAttribute("Locale", userCountry));

        CommonUtils.logDebug(TAG, "로그인 통계 : " + type + ", " + userGender + ", " + userCountry);
    }


    public void requestPushOn2(){
        HttpRequest httpRequest = new HttpRequest(mContext);
        httpRequest.addParam("uno", LoginInfo.getInstance().uno);
        httpRequest.addParam("tokenId", AppConfig.getInstance().getGcmPushId());
        // Each AppConfig switch maps to "Y" or "N". uno comes from LoginInfo and is "" if the
        // instance was never populated.
        if(AppConfig.getInstance().isPushOn()){
            httpRequest.addParam("notificationYn", "Y");
            CommonUtils.logDebug(TAG, "notification : Y");
        }else{
            httpRequest.addParam("notificationYn", "N");
            CommonUtils.logDebug(TAG, "notification : N");
        }
        if(AppConfig.getInstance().isMarketingPushOn()){
            httpRequest.addParam("marketingYn", "Y");
            CommonUtils.logDebug(TAG, "marketingYn : Y");
        }else{
            httpRequest.addParam("marketingYn", "N");
            CommonUtils.logDebug(TAG, "marketingYn : N");
        }

        // Success or failure is only logged and is never shown to the user.
        httpRequest.start("https://api.app.example/api/v1/push/on", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseResponse baseResponse = VGsonParser.parse(response, BaseResponse.class);
                if (baseResponse != null) {
                    if (VGsonParser.checkResult(baseResponse)) {
                        CommonUtils.logDebug(TAG, "푸시 on 성공");
                    } else {
                        CommonUtils.logDebug(TAG, baseResponse.message + baseResponse.code);
                    }
                }
                super.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                CommonUtils.logDebug(TAG, "requestPushOn() Failed : " + message);
                super.onError(message);
            }
        });
    }


    public void requestPushOff2(){
        HttpRequest httpRequest = new HttpRequest(mContext);
        // Push off sends only the token id, without the uno.
        httpRequest.addParam("tokenId", AppConfig.getInstance().getGcmPushId());
        httpRequest.start("https://api.app.example/api/v1/push/off", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseResponse baseResponse = VGsonParser.parse(response, BaseResponse.class);
                if (baseResponse != null) {
                    if (VGsonParser.checkResult(baseResponse)) {
                        CommonUtils.logDebug(TAG, "푸시 off 성공");
                    } else {
                        CommonUtils.logDebug(TAG, baseResponse.message + baseResponse.code);
                    }
                }
                super.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                CommonUtils.logDebug(TAG, "requestPushOff() Failed : " + message);
                super.onError(message);
            }
        });
    }

}
