package com.norremex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;

import static com.norremex.standin.ApiServer.str;

/** The backend stand-in's endpoints for the video player: video info, related videos, comments, products, subtitles, short URLs. */
final class PlayerEndpoints {
    /** Comments per page of comment/list; related video ids per relatedVideoList call. */
    static final int COMMENT_PAGE = 10;
    static final int RELATED_PAGE = 5;

    private PlayerEndpoints() {
    }

    /** The uno a logged-in app puts last in its user agent, or "". */
    static String viewer(ApiServer.Request r) {
        String ua = String.valueOf(r.headers.get("user-agent"));
        return ua.endsWith("/") ? "" : ua.substring(ua.lastIndexOf('/') + 1);
    }

    static JsonObject videoRow(ApiServer s, String id) {
        JsonObject row = s.find("videos", "videoId", id);
        if (row == null) {
            throw new ApiServer.Failure("4004", "The video does not exist.");
        }
        return row;
    }

    /** A video with the viewer's fan state and its products. */
    static JsonObject fullVideo(ApiServer s, JsonObject row, String viewer) {
        JsonObject v = s.video(row, viewer);
        if (v.has("user")) {
            JsonObject user = v.getAsJsonObject("user");
            user.addProperty("subscriberCountDisplay", user.get("subscriberCount").getAsString());
        }
        v.addProperty("isFan", fan(s, viewer, str(row, "uno")) != null);
        v.add("products", products(s, str(row, "videoId")));
        JsonObject category = v.getAsJsonObject("videoCategory");
        if (category != null && str(category, "parentCategoryId").equals("0")) {
            category.addProperty("parentCategoryId", -1); // the app's "top level"
        }
        return v;
    }

    static JsonObject fan(ApiServer s, String subscriber, String publisher) {
        for (JsonElement f : s.table("fans")) {
            JsonObject row = f.getAsJsonObject();
            if (str(row, "subscriberUno").equals(subscriber) && str(row, "publisherUno").equals(publisher)) {
                return row;
            }
        }
        return null;
    }

    static JsonArray products(ApiServer s, String videoId) {
        JsonArray list = new JsonArray();
        for (JsonElement p : s.table("products")) {
            if (str(p.getAsJsonObject(), "videoId").equals(videoId)) {
                list.add(p);
            }
        }
        return list;
    }

    static boolean removeWhere(JsonArray table, String f1, String v1, String f2, String v2) {
        boolean removed = false;
        for (Iterator<JsonElement> it = table.iterator(); it.hasNext(); ) {
            JsonObject row = it.next().getAsJsonObject();
            if (str(row, f1).equals(v1) && (f2 == null || str(row, f2).equals(v2))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    static JsonObject comment(ApiServer s, String id) {
        JsonObject c = s.find("comments", "commentId", id);
        if (c == null) {
            throw new ApiServer.Failure("4005", "The comment does not exist.");
        }
        return c;
    }

    static void register(final ApiServer s) {
        s.onRaw("/media/", r -> new ApiServer.Raw(200, "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        s.on("/api/v1/video/{id}", r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject row = videoRow(s, id);
            String viewer = viewer(r);
            if (!viewer.isEmpty()) {
                if (!removeWhere(s.table("watched"), "uno", viewer, "videoId", id)) {
                    s.count(id, "viewCount", 1); // a viewer's first view counts
                }
                JsonObject w = new JsonObject();
                w.addProperty("uno", viewer);
                w.addProperty("videoId", Long.parseLong(id));
                w.addProperty("time", System.currentTimeMillis());
                s.table("watched").add(w);
            }
            JsonObject data = new JsonObject();
            data.add("videoInfo", fullVideo(s, row, viewer));
            return data;
        });
        // ids of the other videos, RELATED_PAGE to a comma-joined entry (one entry per list page)
        s.on("/api/v1/video/relatedVideoIds", r -> {
            JsonArray pages = new JsonArray();
            StringBuilder page = new StringBuilder();
            int n = 0;
            for (JsonElement v : s.table("videos")) {
                String id = str(v.getAsJsonObject(), "videoId");
                if (id.equals(r.param("videoId")) || n >= Integer.parseInt(r.param("displayCount"))) {
                    continue;
                }
                page.append(page.length() > 0 ? "," : "").append(id);
                if (++n % RELATED_PAGE == 0) {
                    pages.add(page.toString());
                    page.setLength(0);
                }
            }
            if (page.length() > 0) {
                pages.add(page.toString());
            }
            JsonObject data = new JsonObject();
            data.add("videoInfo", pages);
            return data;
        });
        s.on("/api/v1/video/relatedVideoList", r -> {
            JsonArray list = new JsonArray();
            for (String id : r.param("videoIds").split(",")) {
                JsonObject row = s.find("videos", "videoId", id);
                if (row != null) {
                    list.add(fullVideo(s, row, viewer(r)));
                }
            }
            JsonObject data = new JsonObject();
            data.add("videoInfo", list);
            return data;
        });
        s.on("/api/v1/video/delete", r -> {
            JsonObject row = videoRow(s, r.param("videoId"));
            if (!str(row, "uno").equals(r.param("uno"))) {
                throw new ApiServer.Failure("4003", "Only the uploader can delete the video.");
            }
            removeWhere(s.table("videos"), "videoId", r.param("videoId"), null, null);
            removeWhere(s.table("picks"), "videoId", r.param("videoId"), null, null);
            return new JsonObject();
        });
        s.on("/api/v1/report/reportVideo", r -> {
            videoRow(s, r.param("videoId"));
            return new JsonObject();
        });
        s.on("/api/v1/advertisement/log", r -> new JsonObject());
        s.on("/api/v1/pick/save", r -> {
            videoRow(s, r.param("videoId"));
            if (s.user(r.param("uno")) == null) {
                throw new ApiServer.Failure("4001", "Log in first.");
            }
            if (s.video(videoRow(s, r.param("videoId")), r.param("uno")).get("isPick").getAsBoolean()) {
                throw new ApiServer.Failure("5013", "The video is already picked.");
            }
            JsonObject p = new JsonObject();
            p.addProperty("uno", r.param("uno"));
            p.addProperty("videoId", Long.parseLong(r.param("videoId")));
            p.addProperty("time", System.currentTimeMillis());
            s.table("picks").add(p);
            s.count(r.param("videoId"), "pickCount", 1);
            return new JsonObject();
        });
        s.on("/api/v1/pick/delete", r -> {
            if (removeWhere(s.table("picks"), "uno", r.param("uno"), "videoId", r.param("videoId"))) {
                s.count(r.param("videoId"), "pickCount", -1);
            }
            return new JsonObject();
        });
        s.on("/api/v1/fan/save", r -> {
            if (s.user(r.param("subscriberUno")) == null || s.user(r.param("publisherUno")) == null) {
                throw new ApiServer.Failure("4001", "No such user.");
            }
            JsonObject f = fan(s, r.param("subscriberUno"), r.param("publisherUno"));
            if (f == null) {
                f = new JsonObject();
                f.addProperty("subscriberUno", r.param("subscriberUno"));
                f.addProperty("publisherUno", r.param("publisherUno"));
                f.addProperty("time", System.currentTimeMillis());
                s.table("fans").add(f);
            }
            JsonObject data = new JsonObject();
            data.add("subscriptionInfo", f);
            return data;
        });
        s.on("/api/v1/fan/delete", r -> {
            removeWhere(s.table("fans"), "subscriberUno", r.param("subscriberUno"), "publisherUno", r.param("publisherUno"));
            return new JsonObject();
        });

        s.on("/api/v1/comment/list", r -> {
            String videoId = r.param("videoId");
            JsonArray all = new JsonArray();
            for (JsonElement c : s.table("comments")) {
                if (str(c.getAsJsonObject(), "videoId").equals(videoId)) {
                    all.add(c);
                }
            }
            int from = r.param("pageToken").isEmpty() ? 0 : Integer.parseInt(r.param("pageToken"));
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + COMMENT_PAGE); i++) {
                JsonObject c = all.get(i).getAsJsonObject().deepCopy();
                JsonObject user = s.user(str(c, "uno"));
                if (user != null) {
                    c.add("user", s.profile(user));
                    c.addProperty("userName", str(user, "name"));
                }
                page.add(c);
            }
            JsonObject data = new JsonObject();
            data.addProperty("commentTotalCount", all.size());
            data.add("comments", page);
            JsonObject next = new JsonObject();
            next.addProperty("resultsPerPage", COMMENT_PAGE);
            next.addProperty("pageToken", from + COMMENT_PAGE < all.size() ? String.valueOf(from + COMMENT_PAGE) : "");
            data.add("nextPageInfo", next);
            return data;
        });
        // a reply (parentId) goes right after its parent and the parent's earlier replies
        s.on("/api/v1/comment/save", r -> {
            videoRow(s, r.param("videoId"));
            if (s.user(r.param("uno")) == null) {
                throw new ApiServer.Failure("4001", "Log in first.");
            }
            JsonArray comments = s.table("comments");
            int max = 0;
            int at = comments.size();
            for (int i = 0; i < comments.size(); i++) {
                JsonObject c = comments.get(i).getAsJsonObject();
                max = Math.max(max, c.get("commentId").getAsInt());
                if (!r.param("parentId").isEmpty()
                        && (str(c, "commentId").equals(r.param("parentId")) || str(c, "parentId").equals(r.param("parentId")))) {
                    at = i + 1;
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("commentId", max + 1);
            c.addProperty("videoId", Long.parseLong(r.param("videoId")));
            c.addProperty("uno", r.param("uno"));
            c.addProperty("comment", r.param("comment"));
            c.addProperty("parentId", r.param("parentId"));
            c.addProperty("replyYn", r.param("parentId").isEmpty() ? "N" : "Y");
            c.addProperty("createdDateDisplay", "just now");
            c.addProperty("time", System.currentTimeMillis());
            JsonArray reordered = new JsonArray();
            for (int i = 0; i < comments.size(); i++) {
                if (i == at) {
                    reordered.add(c);
                }
                reordered.add(comments.get(i));
            }
            if (at >= comments.size()) {
                reordered.add(c);
            }
            s.db.add("comments", reordered);
            s.count(r.param("videoId"), "commentCount", 1);
            return new JsonObject();
        });
        s.on("/api/v1/comment/update", r -> {
            comment(s, r.param("commentId")).addProperty("comment", r.param("comment"));
            return new JsonObject();
        });
        s.on("/api/v1/comment/delete", r -> {
            JsonObject c = comment(s, r.param("commentId"));
            if (!str(c, "uno").equals(r.param("uno"))) {
                throw new ApiServer.Failure("4003", "Only the writer can delete the comment.");
            }
            int before = s.table("comments").size();
            removeWhere(s.table("comments"), "commentId", r.param("commentId"), null, null);
            removeWhere(s.table("comments"), "parentId", r.param("commentId"), null, null);
            s.count(str(c, "videoId"), "commentCount", s.table("comments").size() - before);
            return new JsonObject();
        });
        s.on("/api/v1/report/reportComment", r -> {
            comment(s, r.param("commentId"));
            return new JsonObject();
        });

        s.on("/api/v1/subtitle/list", r -> {
            JsonObject row = s.find("subtitles", "videoId", r.param("videoId"));
            // one list per caption language the app offers, in the editor's tab order, empty where there are none
            JsonArray lists = new JsonArray();
            for (String language : new String[] {"ko", "en", "zh", "zh_TW"}) {
                JsonObject list = new JsonObject();
                list.addProperty("language", language);
                list.add("subtitles", new JsonArray());
                for (JsonElement l : row == null ? new JsonArray() : row.getAsJsonArray("subtitleList")) {
                    if (language.equals(str(l.getAsJsonObject(), "language"))) {
                        list = l.getAsJsonObject();
                    }
                }
                lists.add(list);
            }
            JsonObject data = new JsonObject();
            data.add("subtitleList", lists);
            return data;
        });
        s.on("/api/v1/subtitle/update", r -> {
            JsonObject row = s.find("subtitles", "videoId", r.param("videoId"));
            if (row == null) {
                throw new ApiServer.Failure("4004", "The video has no subtitles.");
            }
            row.add("subtitleList", new JsonParser().parse(r.param("subtitles")));
            return new JsonObject();
        });
        s.on("/api/v1/shortUrl", r -> {
            videoRow(s, r.param("videoId"));
            JsonObject data = new JsonObject();
            data.addProperty("url", "https://api.videoapp.example/s/" + Long.toString(Long.parseLong(r.param("videoId")), 36));
            return data;
        });
    }
}
