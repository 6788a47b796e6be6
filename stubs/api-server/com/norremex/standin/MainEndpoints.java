package com.norremex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.norremex.standin.ApiServer.str;

/** The backend stand-in's endpoints for the main screens: home feed, categories, search, pick, fan. */
final class MainEndpoints {
    /** Videos per page of the home feed. */
    static final int HOME_PAGE_SIZE = 10;

    private MainEndpoints() {
    }

    static void register(final ApiServer s) {
        s.on("/api/v2/main", r -> {
            int page = Integer.parseInt(r.param("page").isEmpty() ? "0" : r.param("page"));
            JsonArray videos = s.table("videos");
            JsonArray list = new JsonArray();
            for (int i = page * HOME_PAGE_SIZE; i < Math.min(videos.size(), (page + 1) * HOME_PAGE_SIZE); i++) {
                JsonObject v = s.video(videos.get(i).getAsJsonObject(), r.param("uno"));
                v.add("products", PlayerEndpoints.products(s, str(v, "videoId")));
                list.add(v);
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
                JsonObject modules = s.db.getAsJsonObject("modules").deepCopy();
                for (JsonElement c : modules.getAsJsonArray("moduleCreatorList").get(0).getAsJsonObject().getAsJsonArray("creatorList")) {
                    String publisher = str(c.getAsJsonObject(), "uno");
                    c.getAsJsonObject().addProperty("isFan", PlayerEndpoints.fan(s, r.param("uno"), publisher) != null ? "Y" : "N");
                }
                data.add("modules", modules);
            }
            return data;
        });
        s.on("/api/v2/category/all", r -> {
            JsonArray categories = new JsonArray();
            for (JsonElement c : s.table("categories")) {
                JsonObject info = new JsonObject();
                info.add("videoCategoryId", c.getAsJsonObject().get("videoCategoryId"));
                info.addProperty("parentCategoryId", -1); // the app's "top level"; its children follow it
                info.addProperty("videoCategoryName", str(c.getAsJsonObject(), "name"));
                categories.add(info);
                categories.addAll(UploadEndpoints.categories(s, str(c.getAsJsonObject(), "videoCategoryId")).getAsJsonArray("categories"));
            }
            JsonObject data = new JsonObject();
            data.add("categories", categories);
            return data;
        });
        // the page token is the offset of the next video; a parent's videos include its children's
        s.on("/api/v2/category/videos", r -> {
            JsonArray matches = new JsonArray();
            for (JsonElement v : s.table("videos")) {
                if (in(s, v.getAsJsonObject(), r.param("videoCategoryId"))) {
                    matches.add(s.video(v.getAsJsonObject(), ""));
                }
            }
            return ApiServer.page(matches, r, "categoryVideos");
        });
        s.on("/api/v1/search/autoComplete", r -> {
            JsonArray words = new JsonArray();
            String query = r.param("query").toLowerCase(Locale.ROOT);
            int size = Integer.parseInt(r.param("pageSize"));
            int skip = (Integer.parseInt(r.param("page")) - 1) * size; // page counts from 1
            for (JsonElement v : s.table("videos")) {
                String title = str(v.getAsJsonObject(), "title");
                if (!query.isEmpty() && title.toLowerCase(Locale.ROOT).contains(query) && skip-- <= 0 && words.size() < size) {
                    JsonObject word = new JsonObject();
                    word.addProperty("title", title);
                    words.add(word);
                }
            }
            JsonObject data = new JsonObject();
            data.add("searchInfo", words);
            return data;
        });
        // search home: one section of videos per category
        s.on("/api/v1/search/main", r -> {
            JsonArray sections = new JsonArray();
            for (JsonElement c : s.table("categories")) {
                JsonArray videos = new JsonArray();
                for (JsonElement v : s.table("videos")) {
                    if (in(s, v.getAsJsonObject(), str(c.getAsJsonObject(), "videoCategoryId"))) {
                        videos.add(s.video(v.getAsJsonObject(), ""));
                    }
                }
                JsonObject section = new JsonObject();
                section.addProperty("title", str(c.getAsJsonObject(), "name"));
                section.add("videoInfo", videos);
                sections.add(section);
            }
            JsonObject data = new JsonObject();
            data.add("searchInfo", sections);
            return data;
        });
        s.on("/api/v1/search", r -> search(s, r));
    }

    /** Whether the video is in the category or in a child of it. */
    private static boolean in(ApiServer s, JsonObject video, String categoryId) {
        JsonObject c = UploadEndpoints.category(s, str(video, "categoryId"));
        return str(video, "categoryId").equals(categoryId) || c != null && str(c, "parentCategoryId").equals(categoryId);
    }

    /**
     * Videos whose title or tags hold any word of the query, by score (words matched) or by
     * recency (createdDate), a page at a time; other-language words from the seed's
     * searchTranslations, for the query word or back from one of its translations.
     */
    private static JsonObject search(ApiServer s, ApiServer.Request r) {
        String[] words = r.param("query").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : s.table("videos")) {
            JsonObject v = e.getAsJsonObject();
            StringBuilder text = new StringBuilder(str(v, "title").toLowerCase(Locale.ROOT));
            v.getAsJsonArray("tags").forEach(t -> text.append(' ').append(str(t.getAsJsonObject(), "tagName").toLowerCase(Locale.ROOT)));
            int score = 0;
            for (String w : words) {
                score += !w.isEmpty() && text.indexOf(w) >= 0 ? 1 : 0;
            }
            if (score > 0) {
                JsonObject hit = s.video(v, r.param("uno"));
                hit.addProperty("score", score);
                hits.add(hit);
            }
        }
        Comparator<JsonObject> recent = Comparator.comparingLong(v -> v.has("createdDate") ? -v.get("createdDate").getAsLong() : 0);
        hits.sort("recent".equals(r.param("of")) ? recent
                : Comparator.<JsonObject>comparingInt(v -> -v.get("score").getAsInt()).thenComparing(recent));
        int size = Integer.parseInt(r.param("pagesize"));
        int from = Math.min(hits.size(), (Integer.parseInt(r.param("page")) - 1) * size);
        JsonArray page = new JsonArray();
        hits.subList(from, Math.min(hits.size(), from + size)).forEach(page::add);
        JsonArray trans = new JsonArray();
        for (JsonElement t : s.table("searchTranslations")) {
            JsonObject row = t.getAsJsonObject();
            List<String> all = new ArrayList<>();
            all.add(str(row, "word"));
            row.getAsJsonArray("trans").forEach(w -> all.add(w.getAsString()));
            for (String w : all) {
                if (w.equalsIgnoreCase(r.param("query").trim())) {
                    all.stream().filter(x -> !x.equalsIgnoreCase(w)).forEach(trans::add);
                    break;
                }
            }
        }
        JsonObject wordInfo = new JsonObject();
        wordInfo.addProperty("searchWord", r.param("query"));
        wordInfo.add("searchTransWord", trans);
        JsonObject info = new JsonObject();
        info.add("searchWordInfo", wordInfo);
        info.add("corpVideoInfo", new JsonArray());
        info.add("searchVideoInfo", page);
        JsonObject data = new JsonObject();
        data.add("searchInfo", info);
        return data;
    }
}
