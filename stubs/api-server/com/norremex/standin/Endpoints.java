package com.norremex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.norremex.standin.ApiServer.str;

/**
 * The backend stand-in's endpoints (see ApiServer): each works on the in-memory data from the
 * request's parameters and answers in the shape of the app's parser class for it.
 */
final class Endpoints {
    /** Videos per page of the home feed. */
    static final int HOME_PAGE_SIZE = 10;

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
        s.on("/api/v1/push/off", r -> {
            s.db.getAsJsonObject("push").remove(r.param("tokenId"));
            return new JsonObject();
        });

        // ---- home feed ----
        s.on("/api/v2/main", r -> {
            int page = Integer.parseInt(r.param("page").isEmpty() ? "0" : r.param("page"));
            JsonArray videos = s.table("videos");
            JsonArray list = new JsonArray();
            for (int i = page * HOME_PAGE_SIZE; i < Math.min(videos.size(), (page + 1) * HOME_PAGE_SIZE); i++) {
                list.add(s.video(videos.get(i).getAsJsonObject(), r.param("uno")));
            }
            JsonObject paging = new JsonObject();
            paging.addProperty("page", page);
            paging.addProperty("pageSize", HOME_PAGE_SIZE);
            paging.addProperty("totalCount", videos.size());
            paging.addProperty("totalPageCount", (videos.size() + HOME_PAGE_SIZE - 1) / HOME_PAGE_SIZE);
            JsonObject main = new JsonObject();
            main.add("pagingInfo", paging);
            main.add("mainVideoList", list);
            JsonObject data = new JsonObject();
            data.add("mainVideos", main);
            if (page == 0) {
                data.add("bannerVideos", s.db.get("bannerVideos"));
                data.add("modules", s.db.get("modules"));
            }
            return data;
        });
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
