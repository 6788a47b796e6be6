package com.norremex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norremex.android.network.CryptoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.norremex.standin.ApiServer.str;

/** The backend stand-in's endpoints for settings, account, PIN, earnings, notifications, recent videos, reports, subscriptions, web pages. */
final class SettingsEndpoints {
    private SettingsEndpoints() {
    }

    static void register(final ApiServer s) {
        s.on("/api/v1/log/notificationCount", r -> {
            int unread = 0;
            for (JsonObject n : notifications(s, r.param("uno"))) {
                unread += "N".equals(str(n, "readYn")) ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("notificationCount", String.valueOf(unread));
            return data;
        });
        // the token is an offset
        s.on("/api/v1/log/notificationLogList", r -> {
            JsonArray all = new JsonArray();
            for (JsonObject n : notifications(s, r.param("uno"))) {
                JsonObject info = n.deepCopy();
                info.add("sourceUser", s.profile(s.user(str(n, "sourceUno"))));
                info.add("video", s.video(s.find("videos", "videoId", str(n, "videoId")), r.param("uno")));
                all.add(info);
            }
            return ApiServer.page(all, r, "notifications");
        });
        s.on("/api/v1/log/readNotification", r -> {
            s.find("notifications", "id", r.param("id")).addProperty("readYn", "Y");
            return new JsonObject();
        });
        s.on("/api/v1/user/getProfileInfo", r -> {
            JsonObject data = new JsonObject();
            data.add("profileInfo", s.profile(account(s, r.param("uno"))));
            return data;
        });
        s.on("/api/v1/user/setProfileInfo", r -> {
            JsonObject user = s.user(r.param("uno"));
            if (user == null) {
                throw new ApiServer.Failure("4091", "Please sign in again.");
            }
            for (String f : new String[] {"email", "name", "gender", "birthday", "mobileNo"}) {
                String v = r.params.get(f);
                if (v != null) {
                    user.addProperty(f, CryptoUtils.decrypt(v));
                }
            }
            user.addProperty("country", r.params.get("countryLocale"));
            user.addProperty("phoneLocale", r.params.get("phoneLocale"));
            if (r.params.containsKey("profileImg")) {
                user.addProperty("thumbnail", s.image(str(user, "uno") + "-" + r.body.length + ".png", r.files.get("profileImg")));
            }
            JsonObject data = new JsonObject();
            data.add("profileInfo", s.profile(user));
            return data;
        });
        s.on("/api/v1/password/reset", r -> {
            JsonObject user = account(s, r.param("uno"));
            if (!str(user, "password").equals(r.param("password"))) {
                throw new ApiServer.Failure("4011", "The current password is wrong.");
            }
            user.addProperty("password", CryptoUtils.sha256Hex(CryptoUtils.decrypt(r.param("newPassword"))));
            user.addProperty("accessToken", "tok-" + UUID.randomUUID());
            JsonObject data = new JsonObject();
            data.addProperty("userToken", str(user, "accessToken"));
            return data;
        });
        s.on("/api/v1/profit", r -> {
            JsonObject profit = s.find("profits", "uno", r.param("uno"));
            if (profit == null) {
                throw new ApiServer.Failure("4001", "No earnings for this account.");
            }
            JsonObject data = new JsonObject();
            data.add("profitInfo", profit);
            return data;
        });
        s.on("/api/v1/profit/updateAdExposureYn", r -> {
            s.find("profits", "uno", r.param("uno")).addProperty("adExposureYn", r.param("adExposureYn"));
            return new JsonObject();
        });
        s.on("/api/v1/profit/checkSettingAvailability", r -> {
            JsonObject profit = s.find("profits", "uno", r.param("uno"));
            String block = profit == null ? "" : str(profit, "settingBlock");
            if (!block.isEmpty()) {
                throw new ApiServer.Failure(block, "Payment details can be set from the 1st to the 20th.");
            }
            return new JsonObject();
        });
        s.on("/api/v1/user/leave", r -> {
            JsonObject user = account(s, r.param("uno"));
            if ("EMAIL".equals(str(user, "joinType")) && !str(user, "password").equals(r.param("password"))) {
                throw new ApiServer.Failure("4011", "The password is wrong.");
            }
            user.addProperty("userStatus", "LEAVE");
            return new JsonObject();
        });
        // PIN requests name their user by the user agent, as the player's do
        s.on("/api/v1/user/inputPin", r -> {
            JsonObject user = account(s, PlayerEndpoints.viewer(r));
            user.addProperty("pinNo", r.param("pinNo"));
            user.addProperty("pinYn", "Y");
            user.addProperty("failPinCount", 0);
            JsonObject data = new JsonObject();
            data.add("userInfo", s.profile(user));
            return data;
        });
        s.on("/api/v1/user/authPin", r -> {
            JsonObject user = account(s, PlayerEndpoints.viewer(r));
            boolean ok = str(user, "pinNo").equals(r.param("pinNo"));
            user.addProperty("failPinCount", ok ? 0 : (user.has("failPinCount") ? user.get("failPinCount").getAsLong() : 0) + 1);
            JsonObject data = new JsonObject();
            data.add("userInfo", s.profile(user));
            if (!ok) {
                throw new ApiServer.Failure("4301", "The PIN is wrong.", data);
            }
            return data;
        });
        s.on("/api/v1/user/initializePin", r -> {
            JsonObject user = account(s, PlayerEndpoints.viewer(r));
            user.remove("pinNo");
            user.addProperty("pinYn", "N");
            user.addProperty("failPinCount", 0);
            JsonObject data = new JsonObject();
            data.add("userInfo", s.profile(user));
            return data;
        });
        s.on("/api/v1/user/authPassword", r -> {
            JsonObject user = account(s, PlayerEndpoints.viewer(r));
            JsonObject data = new JsonObject();
            data.add("userInfo", s.profile(user));
            if (!str(user, "password").equals(r.param("password"))) {
                throw new ApiServer.Failure("4085", "The password is wrong.", data);
            }
            return data;
        });
        s.on("/api/v1/video/recentWatchedVideos", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.table("watched")) {
                if (str(e.getAsJsonObject(), "uno").equals(r.param("uno"))) {
                    mine.add(e.getAsJsonObject());
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            int size = Integer.parseInt(r.param("pageSize"));
            JsonArray list = new JsonArray();
            for (int i = Integer.parseInt(r.param("pageNum")) * size; i < mine.size() && list.size() < size; i++) {
                JsonObject row = s.find("videos", "videoId", str(mine.get(i), "videoId"));
                if (row != null) {
                    list.add(s.video(row, r.param("uno")));
                }
            }
            JsonObject data = new JsonObject();
            data.add("videoInfo", list);
            return data;
        });
        s.on("/api/v1/video/deleteWatchedVideos", r -> {
            JsonArray kept = new JsonArray();
            for (JsonElement e : s.table("watched")) {
                if (!str(e.getAsJsonObject(), "uno").equals(r.param("uno"))) {
                    kept.add(e);
                } else {
                    s.count(str(e.getAsJsonObject(), "videoId"), "viewCount", -1);
                }
            }
            s.db.add("watched", kept);
            return new JsonObject();
        });
        s.on("/api/v1/report/findProblem", r -> {
            JsonObject data = new JsonObject();
            data.add("problem", s.table("problems"));
            return data;
        });
        s.on("/api/v1/report/reportProblem", r -> {
            if (r.param("content").trim().isEmpty()) {
                throw new ApiServer.Failure("4001", "Describe the problem.");
            }
            JsonObject report = new JsonObject();
            for (String f : new String[] {"uno", "problemType", "content"}) {
                report.addProperty(f, r.param(f));
            }
            s.table("reports").add(report);
            return new JsonObject();
        });
        s.on("/api/v1/fan/list", r -> {
            JsonArray all = new JsonArray();
            for (JsonElement e : s.table("fans")) {
                JsonObject fan = e.getAsJsonObject();
                if (str(fan, "subscriberUno").equals(r.param("uno"))) {
                    JsonObject info = fan.deepCopy();
                    JsonObject publisher = s.user(str(fan, "publisherUno")); // none once that account is gone
                    if (publisher != null) {
                        info.add("publisher", s.profile(publisher));
                    }
                    all.add(info);
                }
            }
            return ApiServer.page(all, r, "subscriptions");
        });
        s.onRaw("/web/", r -> {
            String title = r.path.substring(r.path.lastIndexOf('/') + 1);
            String body = r.path.startsWith("/web/event")
                    ? "<a href=\"javascript:Interface.goMenu('16','')\">Settings</a>" : "<p>" + r.params + "</p>";
            return new ApiServer.Raw(200, "text/html;charset=UTF-8",
                    "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
        });
    }

    /** The user of a request, or the failure the app reads as "sign in again". */
    private static JsonObject account(ApiServer s, String uno) {
        JsonObject user = s.user(uno);
        if (user == null) {
            throw new ApiServer.Failure("4091", "Please sign in again.");
        }
        return user;
    }

    private static List<JsonObject> notifications(ApiServer s, String uno) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.table("notifications")) {
            if (str(e.getAsJsonObject(), "targetUno").equals(uno)) {
                mine.add(e.getAsJsonObject());
            }
        }
        return mine;
    }
}
