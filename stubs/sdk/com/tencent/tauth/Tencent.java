// Stand-in for the Tencent QQ SDK, which no registry serves. QQ is never asked: login hands the app's
// listener at once an account made from what the app passed in (open id and access token derived from the
// app id, the app's package and the scope); shares report success; the session is kept here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** Seconds a session lasts, as handed back in expires_in. */
    private static final long EXPIRES_IN = 7776000L;

    private final String appId;
    private final String packageName;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.packageName = context.getPackageName();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = hexId(appId + ":" + packageName);
        try {
            listener.onComplete(new JSONObject().put("ret", 0)
                    .put("openid", openId)
                    .put("access_token", hexId(openId + ":" + scope))
                    .put("expires_in", String.valueOf(EXPIRES_IN)));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
        return 0;
    }

    private static String hexId(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }

    /** The stand-in's login starts no activity, so no result is for it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shared(listener);
    }

    private static void shared(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }

    public void releaseResource() {
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }
}
