// Stand-in for the Tencent QQ SDK, which no registry serves: the signed-in session's open id.
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
