package com.norremex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import static com.norremex.standin.ApiServer.str;

/** The backend stand-in's endpoints for the editor: BGM list and files, product search, filter and theme lists. */
final class EditingEndpoints {
    static final String FILES = "https://api.service.example/editing/files/";

    private EditingEndpoints() {
    }

    static void register(final ApiServer s) {
        s.on("/api/v1/bgm/list", r -> {
            JsonArray categories = s.table("bgm").deepCopy();
            for (JsonElement c : categories) {
                for (JsonElement b : c.getAsJsonObject().getAsJsonArray("bgms")) {
                    b.getAsJsonObject().addProperty("bgmPath", FILES + "bgm/" + str(b.getAsJsonObject(), "bgmId") + ".mp3");
                }
            }
            JsonObject out = new JsonObject();
            out.add("bgmInfo", categories);
            return out;
        });
        // the media files the editor downloads: a few bytes of the named file
        s.onRaw("/editing/files/", r -> new ApiServer.Raw(200, r.path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4",
                ("ID3 " + r.path).getBytes("UTF-8")));
        s.on("/api/v1/shop/searchProduct", r -> {
            String q = String.valueOf(r.param("query")).toLowerCase(Locale.US);
            JsonArray found = new JsonArray();
            for (JsonElement e : s.table("shopProducts")) {
                JsonObject p = e.getAsJsonObject();
                if (!q.isEmpty() && (str(p, "name") + " " + str(p, "brand")).toLowerCase(Locale.US).contains(q)) {
                    JsonObject out = p.deepCopy();
                    out.addProperty("imageUrl", FILES + "p" + str(p, "id") + ".png");
                    for (int i = 1; i <= 5; i++) {
                        out.addProperty("layerImageUrl" + i, FILES + "p" + str(p, "id") + "-" + i + ".png");
                    }
                    found.add(out);
                }
            }
            JsonObject out = new JsonObject();
            out.add("products", found);
            return out;
        });
        s.on("/api/v1/filter/list", r -> {
            JsonObject out = new JsonObject();
            out.add("filterInfo", s.table("filters"));
            return out;
        });
        s.on("/api/v1/theme/list", r -> {
            JsonArray themes = new JsonArray();
            for (JsonElement e : s.table("themes")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                for (String k : new String[] {"hdIntroUrl", "hdOutroUrl", "fullHdIntroUrl", "fullHdOutroUrl"}) {
                    if (t.has(k)) {
                        t.addProperty(k, FILES + str(t, k));
                    }
                }
                if (t.has("androidFilterId")) {
                    t.add("androidFilter", s.find("filters", "androidFilterId", str(t, "androidFilterId")));
                }
                themes.add(t);
            }
            JsonObject out = new JsonObject();
            out.add("themeInfo", themes);
            return out;
        });
    }
}
