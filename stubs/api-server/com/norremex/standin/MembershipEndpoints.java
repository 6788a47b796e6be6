package com.norremex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norremex.android.network.CryptoUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.norremex.standin.ApiServer.str;

/**
 * The backend stand-in's endpoints for sign-in, sign-up, email confirmation, password, suspension,
 * interests, and WeChat's token and user-info calls. Mails the service would send are kept in the
 * "mails" table ({to, kind, text}).
 */
final class MembershipEndpoints {
    private MembershipEndpoints() {
    }

    static void register(final ApiServer s) {
        s.on("/api/v1/auth/login", r -> {
            JsonObject user = s.find("users", "userId", CryptoUtils.decrypt(r.param("userId")));
            if (user == null) {
                throw new ApiServer.Failure("4087", "No account uses this email.", new JsonObject());
            }
            if (!str(user, "password").equals(r.param("password"))) {
                long fails = user.has("failLoginCount") ? user.get("failLoginCount").getAsLong() + 1 : 1;
                user.addProperty("failLoginCount", fails);
                if (fails == 5) {
                    tempPassword(s, user);
                }
                JsonObject count = new JsonObject(); // a refused login tells only the count
                count.addProperty("failLoginCount", fails);
                JsonObject data = new JsonObject();
                data.add("userInfo", count);
                throw new ApiServer.Failure("4085", "The password is wrong.", data);
            }
            user.addProperty("failLoginCount", 0);
            return login(s, user);
        });
        s.on("/api/v1/auth/loginSNS", r -> {
            JsonObject user = null;
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "joinType").equals(r.param("joinType"))
                        && str(u, "userId").equals(CryptoUtils.decrypt(r.param("userId")))) {
                    user = u;
                }
            }
            if (user == null || (user.has("snsToken") && !str(user, "snsToken").equals(r.param("snsToken")))) {
                throw new ApiServer.Failure("4085", "Not a member.", new JsonObject());
            }
            return login(s, user);
        });
        s.on("/api/v1/join/checkEmail", r -> {
            String email = CryptoUtils.decrypt(r.param("email"));
            JsonObject user = s.find("users", "email", email);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]+")) {
                throw new ApiServer.Failure("4090", "The email is not valid.");
            } else if (user != null && "LEAVE".equals(str(user, "userStatus"))) {
                throw new ApiServer.Failure("4089", "This email belongs to an account being closed.");
            } else if (user != null) {
                throw new ApiServer.Failure("4088", "This email is already in use.");
            }
            return new JsonObject();
        });
        s.on("/api/v1/user/getLocaleInfo", r -> {
            JsonObject data = new JsonObject();
            data.add("localeInfo", s.table("locales"));
            return data;
        });
        s.on("/api/v1/join", r -> {
            JsonObject user = new JsonObject();
            for (String field : new String[] {"userId", "email", "name", "birthday", "gender"}) {
                user.addProperty(field, CryptoUtils.decrypt(r.param(field)));
            }
            String password = CryptoUtils.decrypt(r.param("password"));
            JsonArray errors = new JsonArray();
            if (s.find("users", "email", str(user, "email")) != null) {
                errors.add(error("4050", "This email is already in use."));
            }
            if (s.find("users", "name", str(user, "name")) != null) {
                errors.add(error("4052", "This name is already in use."));
            }
            if ("EMAIL".equals(r.param("joinType")) && (password.length() < 10 || password.length() > 16)) {
                errors.add(error("4041", "The password must have 10 to 16 characters."));
            }
            Calendar adult = Calendar.getInstance();
            adult.add(Calendar.YEAR, -14);
            if (str(user, "birthday").compareTo(new SimpleDateFormat("yyyyMMdd").format(adult.getTime())) > 0) {
                errors.add(error("4047", "You must be 14 or older."));
            }
            if (errors.size() > 0) {
                JsonObject data = new JsonObject();
                data.add("exception", errors);
                throw new ApiServer.Failure("4040", "The join was refused.", data);
            }
            int uno = 1000;
            for (JsonElement e : s.table("users")) {
                uno = Math.max(uno, Integer.parseInt(str(e.getAsJsonObject(), "uno")));
            }
            user.addProperty("uno", String.valueOf(uno + 1));
            user.addProperty("password", password.isEmpty() ? "" : CryptoUtils.sha256Hex(password));
            user.addProperty("joinType", r.param("joinType"));
            if (!"EMAIL".equals(r.param("joinType"))) {
                user.addProperty("snsToken", r.param("snsToken"));
            }
            user.addProperty("country", CryptoUtils.decrypt(r.param("locale")));
            user.addProperty("pinYn", "N");
            user.addProperty("pwdTempYn", "N");
            user.addProperty("userStatus", "NORMAL");
            user.addProperty("emailAuthYn", "EMAIL".equals(r.param("joinType")) ? "N" : "Y");
            user.addProperty("accessToken", "tok-" + (uno + 1));
            s.table("users").add(user);
            MyPageEndpoints.addAlbum(s, str(user, "uno"), "My videos", "MY", "Y");
            MyPageEndpoints.addAlbum(s, str(user, "uno"), "My picks", "PICK", "Y");
            if ("EMAIL".equals(r.param("joinType"))) {
                mail(s, user, "confirm", "Confirm your email");
            }
            return data(s, user);
        });
        // the app's confirmation screens and the dormant account's wake-up check
        s.on("/api/v1/email/checkConfirmEmail", r -> {
            JsonObject user = s.user(r.param("uno"));
            if (user == null || !"Y".equals(str(user, "emailAuthYn"))) {
                throw new ApiServer.Failure("4094", "The email is not confirmed yet.");
            }
            if ("SLEEP".equals(str(user, "userStatus"))) {
                user.addProperty("userStatus", "NORMAL");
            }
            return data(s, user);
        });
        s.on("/api/v1/email/sendConfirmEmail", r -> {
            JsonObject user = s.user(r.param("uno"));
            String email = CryptoUtils.decrypt(r.param("email"));
            JsonObject owner = s.find("users", "email", email);
            if (user == null) {
                throw new ApiServer.Failure("4051", "No such account.");
            } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]+")) {
                throw new ApiServer.Failure("4090", "The email is not valid.");
            } else if (owner != null && owner != user) {
                throw new ApiServer.Failure("4088", "This email is already in use.");
            }
            user.addProperty("email", email);
            if ("EMAIL".equals(str(user, "joinType"))) {
                user.addProperty("userId", email);
            }
            user.addProperty("emailAuthYn", "N");
            mail(s, user, "confirm", "Confirm your email");
            return data(s, user);
        });
        s.on("/api/v1/password/sendEmail", r -> {
            JsonObject user = s.find("users", "email", CryptoUtils.decrypt(r.param("email")));
            if (user == null || !"EMAIL".equals(str(user, "joinType"))) {
                throw new ApiServer.Failure("4087", "No account uses this email.");
            }
            tempPassword(s, user);
            return new JsonObject();
        });
        s.on("/api/v1/auth/logout", r -> {
            JsonObject user = s.user(r.param("uno"));
            if (user == null) {
                throw new ApiServer.Failure("4001", "no such user");
            }
            user.remove("accessToken"); // the session ends: its token no longer signs in
            return new JsonObject();
        });
        s.on("/api/v1/auth/loginRestore", r -> {
            JsonObject user = s.user(r.param("uno"));
            if (user == null || !"LEAVE".equals(str(user, "userStatus"))) {
                throw new ApiServer.Failure("4093", "This account is not being closed.");
            }
            user.addProperty("userStatus", "NORMAL");
            user.remove("userLeave");
            return data(s, user);
        });
        s.on("/api/v1/email/sendSleepEmail", r -> {
            JsonObject user = s.user(r.param("uno"));
            if (user == null || !"SLEEP".equals(str(user, "userStatus"))) {
                throw new ApiServer.Failure("4093", "This account is not dormant.");
            }
            user.addProperty("emailAuthYn", "N");
            mail(s, user, "wake", "Confirm your email to wake your account");
            return new JsonObject();
        });
        s.on("/api/v1/interest/findAllInterests", r -> {
            List<String> chosen = chosen(s.user(r.param("uno")));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("interests")) {
                JsonObject interest = e.getAsJsonObject().deepCopy();
                interest.addProperty("selected", chosen.contains(str(interest, "interestId")));
                list.add(interest);
            }
            JsonObject data = new JsonObject();
            data.add("interestInfo", list);
            return data;
        });
        s.on("/api/v1/interest/saveInterest", r -> {
            JsonObject user = s.user(r.param("uno"));
            if (user == null || r.param("interestId").isEmpty()) {
                throw new ApiServer.Failure("4001", "Choose at least one interest.");
            }
            user.addProperty("interests", r.param("interestId"));
            return data(s, user);
        });
        // WeChat's own API (api.weixin.qq.com): plain JSON, errors as {errcode, errmsg}
        s.onRaw("/sns/", r -> {
            // Every /sns/ path that does not end in /access_token gets the user-info answer here,
            // so WeChat's token-refresh and token-check calls would get it too. The appid, secret
            // and grant_type parameters are never read in this stub, unlike WeChat, which refuses
            // a code exchange made with a wrong app secret.
            JsonObject account = s.find("wechatAccounts", r.path.endsWith("/access_token") ? "code" : "accessToken",
                    r.param(r.path.endsWith("/access_token") ? "code" : "access_token"));
            JsonObject body = new JsonObject();
            if (account == null) {
                body.addProperty("errcode", 40029);
                body.addProperty("errmsg", "invalid code");
            } else if (r.path.endsWith("/access_token")) {
                // The token answer leaves out the refresh_token that WeChat's code exchange
                // returns next to access_token, openid and scope.
                body.addProperty("access_token", str(account, "accessToken"));
                body.addProperty("expires_in", 7200);
                body.addProperty("openid", str(account, "openid"));
                body.addProperty("scope", "snsapi_userinfo");
                body.addProperty("unionid", str(account, "unionid"));
            } else {
                body = account.deepCopy();
                body.remove("code");
                body.remove("accessToken");
            }
            return new ApiServer.Raw(200, "application/json", body.toString());
        });
    }

    /** The answer of a login: account-state checks, then {userInfo}. */
    private static JsonObject login(ApiServer s, JsonObject user) {
        String status = str(user, "userStatus");
        String code = "LEAVE".equals(status) ? "4097" : "SUSPEND".equals(status) ? "4098" : "SLEEP".equals(status) ? "4099"
                : "N".equals(str(user, "emailAuthYn")) ? "4094" : "0";
        if (!"0".equals(code)) {
            throw new ApiServer.Failure(code, "This account can't be used now (" + status + ").", data(s, user));
        }
        return data(s, user);
    }

    /** {userInfo: Profile}, with the leave or suspension dates. */
    private static JsonObject data(ApiServer s, JsonObject user) {
        JsonObject profile = s.profile(user);
        if (user.has("userLeave")) {
            profile.add("userLeave", user.get("userLeave"));
        }
        JsonObject data = new JsonObject();
        data.add("userInfo", profile);
        return data;
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    private static List<String> chosen(JsonObject user) {
        return Arrays.asList(user == null ? new String[0] : str(user, "interests").split(","));
    }

    /** Sets a temporary password and mails it. */
    private static void tempPassword(ApiServer s, JsonObject user) {
        String temp = "tmp" + Long.toString(System.nanoTime() % 100000000L, 36) + "7";
        user.addProperty("password", CryptoUtils.sha256Hex(temp));
        user.addProperty("pwdTempYn", "Y");
        mail(s, user, "tempPassword", temp);
    }

    private static void mail(ApiServer s, JsonObject user, String kind, String text) {
        if (!s.db.has("mails")) {
            s.db.add("mails", new JsonArray());
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("to", str(user, "email"));
        mail.addProperty("kind", kind);
        mail.addProperty("text", text);
        s.table("mails").add(mail);
    }
}
