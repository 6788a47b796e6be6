package com.norremex.standin;

import com.google.gson.JsonObject;

import static com.norremex.standin.ApiServer.str;

/**
 * The backend stand-in's start-up endpoints, and the registry of every area's endpoints (see
 * ApiServer): each works on the in-memory data from the
 * request's parameters and answers in the shape of the app's parser class for it.
 */
final class Endpoints {
    private Endpoints() {
    }

    static void register(final ApiServer s) {
        // ---- start-up ----
        s.on("/api/v1/loading/service", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("serviceOff", str(s.db.getAsJsonObject("config"), "serviceOff"));
            return data;
        });
        s.on("/api/v1/loading", r -> {
            JsonObject config = s.db.getAsJsonObject("config");
            JsonObject data = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("adUrl", str(config, "adUrl"));
            info.addProperty("appVersion", str(config, "appVersion"));
            data.add("config", info);
            if (config.has("popup")) {
                data.add("popup", config.get("popup"));
            }
            return data;
        });
        s.on("/api/v1/auth/loginAuto", r -> {
            JsonObject user = s.find("users", "accessToken", r.param("accessToken"));
            if (user == null || r.param("accessToken").isEmpty()) {
                throw new ApiServer.Failure("4092", "invalid token");
            }
            return userInfo(s, user);
        });
        s.on("/api/v1/push/on", r -> {
            JsonObject push = s.db.getAsJsonObject("push");
            JsonObject entry = new JsonObject();
            entry.addProperty("uno", r.param("uno"));
            entry.addProperty("notificationYn", r.param("notificationYn"));
            entry.addProperty("marketingYn", r.param("marketingYn"));
            push.add(r.param("tokenId"), entry);
            return new JsonObject();
        });
        s.on("/api/v1/push/answer", r -> {
            s.table("pushAnswers").add(ApiServer.GSON.toJsonTree(r.params));
            return new JsonObject();
        });
        s.on("/api/v1/push/off", r -> {
            s.db.getAsJsonObject("push").remove(r.param("tokenId"));
            return new JsonObject();
        });
        MainEndpoints.register(s);
        MembershipEndpoints.register(s);
        SettingsEndpoints.register(s);
        PlayerEndpoints.register(s);
        MyPageEndpoints.register(s);
        EditingEndpoints.register(s);
        UploadEndpoints.register(s);
    }

    /** {userInfo: Profile} after the account-state checks a login makes. */
    static JsonObject userInfo(ApiServer s, JsonObject user) {
        String status = str(user, "userStatus");
        if ("LEAVE".equals(status)) {
            throw new ApiServer.Failure("4097", "left account");
        } else if ("SUSPEND".equals(status)) {
            throw new ApiServer.Failure("4098", "suspended account");
        } else if ("SLEEP".equals(status)) {
            throw new ApiServer.Failure("4099", "dormant account");
        }
        JsonObject data = new JsonObject();
        data.add("userInfo", s.profile(user));
        return data;
    }
}
