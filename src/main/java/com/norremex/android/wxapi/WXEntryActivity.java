/*
 * Handles the WeChat SDK callback and, when a login is authorized, runs a two-step exchange: the
 * returned code is traded for an access token and openid, which are then used to fetch the user's
 * profile. The results go into public static fields that other classes can read after this
 * activity closes, and loggedIn marks whether the last attempt filled them. onCreate passes the
 * launching intent to the SDK, which calls onResp. onResp calls requestAccessToken, whose success
 * handler calls fetchUserInfo. The failure branches and the end of the profile fetch close the
 * activity.
 */
package com.norremex.android.wxapi;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Tag taken from the runtime class's simple name and used by every CommonUtils.log call here.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    private IWXAPI wxApi;

    /**
     * Static, so the result outlives the activity. It becomes true only inside the profile success
     * handler, and the token and profile failure branches set it back to false.
     */
    public static boolean loggedIn = false;

    /**
     * These profile fields are written only by fetchUserInfo's success handler and are read
     * elsewhere through the class.
     */
    public static String openId; // 微信用户 openId
    public static String nickname; // 微信用户昵称
    public static String unionId; // 微信用户 unionId
    public static String gender; // 微信用户性別
    public static String headImgUrl; // 微信用户头像
    public static String country; // 微信用户国家
    public static String language; // 微信用户语言

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The API object must exist before handleIntent, because handleIntent dispatches the
        // intent to onReq or onResp with this activity as the handler.
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false);

        // 处理微信传入的 Intent
        wxApi.handleIntent(getIntent(), this);

        // Background를 Transparent 시킴
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onReq(BaseReq req) {
        // 微信请求不做处理
    }

    @Override
    public void onResp(BaseResp resp) {

        // Only ERR_OK goes on to a network call. Cancel, denial and any other code just log the
        // code and close the activity.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                CommonUtils.log(logTag, "Wechat ErrCode : ERR_OK");
                CommonUtils.log(logTag, "resp.transaction : " + resp.transaction);
                CommonUtils.log(logTag, "resp.getType() : " + resp.getType());

                // Any type other than 1 falls to the else branch and is treated as a finished
                // share.
                if (resp.getType() == 1) {  /*ConstantsAPI.COMMAND_SENDAUTH*/
                    try {
                        // If resp is not a SendAuth.Resp, the cast throws and the catch closes the
                        // activity, so the transparent window does not stay open.
                        SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;

                        String wechatCode = sendAuthResp.code;
                        requestAccessToken(wechatCode);

                    } catch (Exception e) {
                        e.printStackTrace();

                        finish();
                    }
                } else {  /*ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX*/
                    CommonUtils.log(logTag, "Wechat 공유 성공");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                CommonUtils.log(logTag, "User canceled the request");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                CommonUtils.log(logTag, "User denided the request");
                finish();
                break;
            default:
                CommonUtils.log(logTag, "Wechat ErrCode : " + resp.errCode);
                finish();
                break;
        }
    }

    /**
     * Sends a GET to the token endpoint with the app id and secret from resources, the one-time
     * code and the grant type. The activity stays open until the handler runs. On success the
     * token and openid go to fetchUserInfo, and that call is responsible for finishing.
     */
    private void requestAccessToken(String wechatCode) {

        HttpRequest request = new HttpRequest(this);
        request.addParam("appid", getString(R.string.wechat_app_id));
        request.addParam("secret", getString(R.string.wechat_secret));
        request.addParam("code", wechatCode);
        request.addParam("grant_type", "authorization_code");
        request.start("https://api.weixin.qq.com/sns/oauth2/access_token", HttpRequest.RequestMethod.SEND_GET, new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // 응답에 access_token 이 포함되므로 본문은 로그에 남기지 않음
                    CommonUtils.log(logTag, "response(SUCCESS)");

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            // getString throws JSONException when a key is absent. A body with no
                            // access_token therefore goes to the catch, which clears loggedIn and
                            // finishes.
                            String accessToken = jsonObject.getString("access_token");
                            String openid = jsonObject.getString("openid");
                            fetchUserInfo(accessToken, openid);
                        } else {
                            CommonUtils.log(logTag, "Can't get JsonObject : " + response);
                            loggedIn = false;

                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loggedIn = false;

                        finish();
                    }
                    super.onSuccess(response);
                }

                @Override
                public void onError(String response) {
                    CommonUtils.log(logTag, "response(FAILED) : " + response);
                    // The raw error text from the request is shown to the user as the toast
                    // message.
                    ToastUtil.showToast(WXEntryActivity.this, response);

                    loggedIn = false;
                    finish();
                    super.onError(response);
                }
            });
    }

    /**
     * Requests the profile for the given token and openid and copies the fields into the static
     * members.
     */
    private void fetchUserInfo(String accessToken, String openId) {

        HttpRequest request = new HttpRequest(this);
        request.addParam("access_token", accessToken);
        request.addParam("openid", openId);
        request.start("https://api.weixin.qq.com/sns/userinfo", HttpRequest.RequestMethod.SEND_GET, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        CommonUtils.log(logTag, "response(SUCCESS) : " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The flag is set before the fields are read. If a later key is
                            // missing, the catch resets it to false, but fields assigned before
                            // the throw keep their new values.
                            loggedIn = true;
                            WXEntryActivity.openId = jsonObject.getString("openid");
                            WXEntryActivity.nickname = jsonObject.getString("nickname");
                            WXEntryActivity.unionId = jsonObject.getString("unionid");
                            WXEntryActivity.headImgUrl = jsonObject.getString("headimgurl");
                            WXEntryActivity.country = jsonObject.getString("country");
                            WXEntryActivity.language = jsonObject.getString("language");

                            // A sex of 2 maps to "WOMAN" and 1 maps to "MAN". Any other number,
                            // for example 0, leaves gender null. A missing sex key throws into the
                            // catch.
                            if (jsonObject.getInt("sex") == 2) {
                                gender = "WOMAN";
                            } else if (jsonObject.getInt("sex") == 1) {
                                gender = "MAN";
                            } else {
                                gender = null;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loggedIn = false;
                        }

                        // Runs after both a successful parse and a JSONException, so the activity
                        // closes either way.
                        finish();
                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String response) {
                        CommonUtils.log(logTag, "response(FAILED) : " + response);

                        // Clears the flag without touching the static profile fields, which keep
                        // any earlier values.
                        loggedIn = false;
                        finish();
                        super.onError(response);
                    }
                });
    }
}
