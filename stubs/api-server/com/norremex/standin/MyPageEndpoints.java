package com.norremex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.norremex.standin.ApiServer.str;

/**
 * The backend stand-in's endpoints for my page, albums, folders, wallet, video info editing.
 * Albums: table "albums" (albumId, uno, albumName, albumType MY|PICK, defaultYn). A MY album holds
 * the owner's videos that "albumVideos" (videoId, albumId) puts there, the default one the rest;
 * a PICK album holds the owner's picks whose albumId names it, the default one those without.
 */
final class MyPageEndpoints {
    private MyPageEndpoints() {
    }

    static JsonObject profile(ApiServer s, JsonObject user) {
        JsonObject p = s.profile(user);
        p.addProperty("subscriberCountDisplay", p.get("subscriberCount").getAsString());
        return p;
    }

    static JsonObject album(ApiServer s, String albumId) {
        JsonObject a = s.find("albums", "albumId", albumId);
        if (a == null) {
            throw new ApiServer.Failure("4006", "The album does not exist.");
        }
        return a;
    }

    static JsonObject defaultAlbum(ApiServer s, String uno, String type) {
        for (JsonElement e : s.table("albums")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "uno").equals(uno) && str(a, "albumType").equals(type) && str(a, "defaultYn").equals("Y")) {
                return a;
            }
        }
        return null;
    }

    static void addAlbum(ApiServer s, String uno, String name, String type, String defaultYn) {
        long id = 800;
        for (JsonElement e : s.table("albums")) {
            id = Math.max(id, e.getAsJsonObject().get("albumId").getAsLong() + 1);
        }
        JsonObject a = new JsonObject();
        a.addProperty("albumId", id);
        a.addProperty("uno", uno);
        a.addProperty("albumName", name);
        a.addProperty("albumType", type);
        a.addProperty("defaultYn", defaultYn);
        s.table("albums").add(a);
    }

    /** The video rows of an album, newest first. */
    static JsonArray videoRows(ApiServer s, JsonObject album) {
        String id = str(album, "albumId");
        boolean isDefault = str(album, "defaultYn").equals("Y");
        JsonArray rows = new JsonArray();
        if (str(album, "albumType").equals("PICK")) {
            for (JsonElement p : s.table("picks")) {
                JsonObject pick = p.getAsJsonObject();
                JsonObject v = s.find("videos", "videoId", str(pick, "videoId"));
                if (v != null && str(pick, "uno").equals(str(album, "uno"))
                        && (str(pick, "albumId").equals(id) || isDefault && str(pick, "albumId").isEmpty())) {
                    rows.add(v);
                }
            }
        } else {
            for (JsonElement e : s.table("videos")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject in = s.find("albumVideos", "videoId", str(v, "videoId"));
                if (str(v, "uno").equals(str(album, "uno")) && (in != null ? str(in, "albumId").equals(id) : isDefault)) {
                    rows.add(v);
                }
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            newestFirst.add(rows.get(i));
        }
        return newestFirst;
    }

    /** An album as the app's Album parser reads it, with its videos (the first few when preview is set). */
    static JsonObject albumInfo(ApiServer s, JsonObject album, String viewer, List<String> tags, boolean preview) {
        JsonObject a = album.deepCopy();
        JsonArray rows = videoRows(s, album);
        JsonArray videos = new JsonArray();
        Map<String, Integer> tagCounts = new HashMap<>();
        for (JsonElement e : rows) {
            boolean match = tags.isEmpty();
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tags")) {
                String name = str(t.getAsJsonObject(), "tagName");
                tagCounts.merge(name, 1, Integer::sum);
                match |= tags.contains(name);
            }
            if (match && (!preview || videos.size() < 4)) {
                videos.add(PlayerEndpoints.fullVideo(s, e.getAsJsonObject(), viewer));
            }
        }
        JsonArray popular = new JsonArray();
        for (Map.Entry<String, Integer> t : tagCounts.entrySet()) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tagName", t.getKey());
            tag.addProperty("count", t.getValue());
            tag.addProperty("countDisplay", String.valueOf(t.getValue()));
            popular.add(tag);
        }
        a.add("videos", videos);
        a.add("popularTags", popular);
        a.addProperty("videoCount", rows.size());
        a.addProperty("videoCountDisplay", String.valueOf(rows.size()));
        JsonObject owner = s.user(str(album, "uno"));
        a.add("user", profile(s, owner));
        return a;
    }

    static JsonObject owned(ApiServer s, String albumId, String uno) {
        JsonObject a = album(s, albumId);
        if (!str(a, "uno").equals(uno)) {
            throw new ApiServer.Failure("4003", "Not your album.");
        }
        return a;
    }

    static JsonObject target(ApiServer s, ApiServer.Request r) {
        JsonObject user = s.user(r.param("targetUno"));
        if (user == null) {
            throw new ApiServer.Failure("4001", "No such user.");
        }
        return user;
    }

    /**
     * The user's dated records of a table (by their time) in the last seven days [0] and the seven
     * before [1]: fans of the user, or views (watched), comments and picks of the user's videos.
     */
    static long[] weeks(ApiServer s, String table, String uno) {
        long[] n = new long[2];
        long week = 7L * 24 * 3600 * 1000;
        for (JsonElement e : s.table(table)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject v = s.find("videos", "videoId", str(row, "videoId"));
            long age = row.has("time") ? System.currentTimeMillis() - row.get("time").getAsLong() : -1;
            if ((table.equals("fans") ? str(row, "publisherUno") : v == null ? "" : str(v, "uno")).equals(uno) && age >= 0 && age < 2 * week) {
                n[(int) (age / week)]++;
            }
        }
        return n;
    }

    /** This week's change against the week before, in percent. */
    static long percent(long[] n) {
        return n[1] == 0 ? (n[0] > 0 ? 100 : 0) : (n[0] - n[1]) * 100 / n[1];
    }

    static void register(final ApiServer s) {
        s.on("/api/v1/mypage/myPickInfo", r -> {
            JsonObject user = target(s, r);
            JsonArray albums = new JsonArray();
            JsonArray pickAlbums = new JsonArray();
            for (JsonElement e : s.table("albums")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "uno").equals(str(user, "uno"))) {
                    (str(a, "albumType").equals("PICK") ? pickAlbums : albums)
                            .add(albumInfo(s, a, r.param("uno"), Arrays.asList(), true));
                }
            }
            JsonObject data = new JsonObject();
            data.add("profile", profile(s, user));
            data.add("albums", albums);
            data.add("pickAlbums", pickAlbums);
            data.addProperty("subscriptionYn", PlayerEndpoints.fan(s, r.param("uno"), str(user, "uno")) != null ? "Y" : "N");
            return data;
        });
        // the videos of the channels the target is a fan of, and channels the viewer is not a fan of yet
        s.on("/api/v1/mypage/fanInfo", r -> {
            JsonObject user = target(s, r);
            String uno = str(user, "uno");
            JsonArray videos = new JsonArray();
            for (JsonElement e : s.table("videos")) {
                if (PlayerEndpoints.fan(s, uno, str(e.getAsJsonObject(), "uno")) != null) {
                    videos.add(PlayerEndpoints.fullVideo(s, e.getAsJsonObject(), r.param("uno")));
                }
            }
            JsonArray channels = new JsonArray();
            for (JsonElement e : s.table("users")) {
                String other = str(e.getAsJsonObject(), "uno");
                if (!other.equals(uno) && !other.equals(r.param("uno")) && PlayerEndpoints.fan(s, r.param("uno"), other) == null) {
                    channels.add(profile(s, e.getAsJsonObject()));
                }
            }
            JsonObject data = new JsonObject();
            data.add("profile", profile(s, user));
            data.add("fanVideos", videos);
            data.add("recommendedChannels", channels);
            data.addProperty("subscriptionYn", PlayerEndpoints.fan(s, r.param("uno"), uno) != null ? "Y" : "N");
            JsonObject next = new JsonObject();
            next.addProperty("pageToken", "");
            data.add("nextPageInfo", next);
            return data;
        });
        s.on("/api/v1/album/videoList", r -> {
            JsonObject data = new JsonObject();
            data.add("albumInfo", albumInfo(s, album(s, r.param("albumId")), r.param("uno"),
                    r.param("tags").isEmpty() ? Arrays.asList() : Arrays.asList(r.param("tags").split(",")), false));
            return data;
        });
        s.on("/api/v1/album/save", r -> {
            if (s.user(r.param("uno")) == null) {
                throw new ApiServer.Failure("4001", "Log in first.");
            }
            if (r.param("albumName").trim().isEmpty() || r.param("albumName").length() > 50) {
                throw new ApiServer.Failure("4007", "An album name has 1 to 50 characters.");
            }
            addAlbum(s, r.param("uno"), r.param("albumName"), r.param("albumType"), "N");
            return new JsonObject();
        });
        s.on("/api/v1/album/update", r -> {
            if (r.param("albumName").trim().isEmpty() || r.param("albumName").length() > 50) {
                throw new ApiServer.Failure("4007", "An album name has 1 to 50 characters.");
            }
            owned(s, r.param("albumId"), r.param("uno")).addProperty("albumName", r.param("albumName"));
            return new JsonObject();
        });
        s.on("/api/v1/album/delete", r -> {
            JsonObject a = owned(s, r.param("albumId"), r.param("uno"));
            if (str(a, "defaultYn").equals("Y")) {
                throw new ApiServer.Failure("4008", "The default album can't be deleted.");
            }
            // its videos and picks fall back to the default album
            PlayerEndpoints.removeWhere(s.table("albumVideos"), "albumId", str(a, "albumId"), null, null);
            for (JsonElement p : s.table("picks")) {
                if (str(p.getAsJsonObject(), "albumId").equals(str(a, "albumId"))) {
                    p.getAsJsonObject().remove("albumId");
                }
            }
            PlayerEndpoints.removeWhere(s.table("albums"), "albumId", str(a, "albumId"), null, null);
            return new JsonObject();
        });
        s.on("/api/v1/album/albumList", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("albums")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "uno").equals(r.param("uno")) && str(a, "albumType").equals(r.param("albumType"))) {
                    list.add(a);
                }
            }
            JsonObject data = new JsonObject();
            data.add("albumSimpleList", list);
            return data;
        });
        s.on("/api/v1/video/move", r -> {
            owned(s, r.param("albumId"), r.param("uno"));
            if (r.param("albumType").equals("PICK")) {
                for (JsonElement p : s.table("picks")) {
                    JsonObject pick = p.getAsJsonObject();
                    if (str(pick, "uno").equals(r.param("uno")) && str(pick, "videoId").equals(r.param("videoId"))) {
                        pick.addProperty("albumId", Long.parseLong(r.param("albumId")));
                    }
                }
            } else {
                if (!str(PlayerEndpoints.videoRow(s, r.param("videoId")), "uno").equals(r.param("uno"))) {
                    throw new ApiServer.Failure("4003", "Not your video.");
                }
                PlayerEndpoints.removeWhere(s.table("albumVideos"), "videoId", r.param("videoId"), null, null);
                JsonObject in = new JsonObject();
                in.addProperty("videoId", Long.parseLong(r.param("videoId")));
                in.addProperty("albumId", Long.parseLong(r.param("albumId")));
                s.table("albumVideos").add(in);
            }
            return new JsonObject();
        });
        s.on("/api/v1/trendWallet", r -> {
            JsonObject user = s.user(r.param("uno"));
            if (user == null) {
                throw new ApiServer.Failure("4001", "Log in first.");
            }
            long views = 0;
            long comments = 0;
            for (JsonElement e : s.table("videos")) {
                JsonObject v = e.getAsJsonObject();
                if (str(v, "uno").equals(r.param("uno"))) {
                    views += v.get("viewCount").getAsLong();
                    comments += v.get("commentCount").getAsLong();
                }
            }
            JsonObject w = new JsonObject();
            long[] fans = weeks(s, "fans", r.param("uno"));
            long[] weekViews = weeks(s, "watched", r.param("uno"));
            long[] weekComments = weeks(s, "comments", r.param("uno"));
            long[] picks = weeks(s, "picks", r.param("uno"));
            double revenue = views * 0.01;
            w.addProperty("revenue", weekViews[0] * 0.01);
            w.addProperty("totalRevenue", revenue);
            w.addProperty("fanCount", fans[0]);
            w.addProperty("viewCount", weekViews[0]);
            w.addProperty("totalViewCount", views);
            w.addProperty("commentCount", weekComments[0]);
            w.addProperty("totalCommentCount", comments);
            w.addProperty("pickCount", picks[0]);
            w.addProperty("fanPercent", percent(fans));
            w.addProperty("viewPercent", percent(weekViews));
            w.addProperty("commentPercent", percent(weekComments));
            w.addProperty("pickPercent", percent(picks));
            w.addProperty("revenueDisplay", String.format("%.2f", weekViews[0] * 0.01));
            w.addProperty("totalRevenueDisplay", String.format("$%.2f", revenue));
            w.addProperty("fanCountDisplay", String.valueOf(fans[0]));
            w.addProperty("viewCountDisplay", String.valueOf(weekViews[0]));
            w.addProperty("totalViewsDisplay", String.valueOf(views));
            w.addProperty("commentCountDisplay", String.valueOf(weekComments[0]));
            w.addProperty("totalCommentsDisplay", String.valueOf(comments));
            w.addProperty("pickCountDisplay", String.valueOf(picks[0]));
            JsonObject data = new JsonObject();
            data.add("trendWalletInfo", w);
            return data;
        });
        s.on("/api/v1/video/update", r -> {
            Map<String, String> form = r.params;
            JsonObject v = PlayerEndpoints.videoRow(s, form.get("videoId"));
            if (!str(v, "uno").equals(form.get("uno"))) {
                throw new ApiServer.Failure("4003", "Not your video.");
            }
            JsonObject category = s.find("categories", "videoCategoryId", form.get("videoCategoryId"));
            if (category == null) {
                category = s.find("childCategories", "videoCategoryId", form.get("videoCategoryId"));
            }
            if (category == null || form.getOrDefault("title", "").trim().isEmpty()) {
                throw new ApiServer.Failure("9001", "missing field");
            }
            v.addProperty("title", form.get("title"));
            v.addProperty("videoDescription", form.get("videoDescription"));
            v.addProperty("privacyPolicy", form.get("privacyPolicy"));
            v.add("tags", ApiServer.tags(form.getOrDefault("tags", "")));
            JsonObject c = new JsonObject();
            c.addProperty("videoCategoryId", category.get("videoCategoryId").getAsLong());
            c.addProperty("parentCategoryId", category.has("parentCategoryId") ? category.get("parentCategoryId").getAsLong() : -1);
            c.addProperty("videoCategoryName", str(category, "name"));
            v.add("videoCategory", c);
            v.addProperty("categoryId", category.get("videoCategoryId").getAsLong());
            if (category.has("parentCategoryId")) {
                JsonObject parent = s.find("categories", "videoCategoryId", str(category, "parentCategoryId"));
                JsonObject pc = new JsonObject();
                pc.addProperty("videoCategoryId", parent.get("videoCategoryId").getAsLong());
                pc.addProperty("parentCategoryId", -1);
                pc.addProperty("videoCategoryName", str(parent, "name"));
                v.add("parentVideoCategory", pc);
            } else {
                v.remove("parentVideoCategory");
            }
            if (form.containsKey("thumbnails")) {
                JsonArray thumbs = new JsonArray();
                JsonObject t = new JsonObject();
                t.addProperty("attachUrl", s.image(form.get("videoId") + "-" + form.get("thumbnails"), r.files.get("thumbnails")));
                thumbs.add(t);
                v.add("thumbnails", thumbs);
            }
            return new JsonObject();
        });
    }
}
