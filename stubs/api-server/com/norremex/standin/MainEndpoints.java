package com.norremex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
}
