// Stand-in for the Tencent QQ SDK, which no registry serves. No QQ server is asked: the profile handed
// back is made from the session's open id (nickname "QQ" and its first 8 characters, gender left empty).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || token.getOpenId() == null) {
            listener.onError(new UiError(100030, "no session", null));
            return;
        }
        try {
            String openId = token.getOpenId();
            listener.onComplete(new JSONObject().put("ret", 0)
                    .put("nickname", "QQ" + openId.substring(0, Math.min(8, openId.length())))
                    .put("gender", ""));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
