/*
 * Handles video upload on the backend: the upload call files metadata and thumbnail under
 * "uploads", a path-style S3 bucket stores each PUT object in "storage", and the uploaded call
 * moves a video into "videos" only once "storage" holds its uploadPath key.
 */
package com.norremex.standin;

import static com.norremex.standin.ApiServer.str;

import android.content.Context;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norremex.android.R;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

/** The backend stand-in's endpoints for export and upload: the upload calls and the S3 object store. */
final class UploadEndpoints {
    private UploadEndpoints() {
    }

    static void register(final ApiServer s) {
        s.on("/api/v2/category/parent", r -> categories(s, "0"));
        s.on("/api/v2/category/child", r -> categories(s, r.param("parentCategoryId")));

        // metadata and thumbnail first: the video waits in "uploads" until its file is stored
        s.on("/api/v1/video/upload", r -> {
            Map<String, String> form = r.params;
            if (s.user(form.get("uno")) == null) {
                throw new ApiServer.Failure("4092", "login required");
            }
            JsonObject category = category(s, form.get("videoCategoryId"));
            if (category == null || field(form, "title").trim().isEmpty() || !form.containsKey("thumbnails")) {
                throw new ApiServer.Failure("9001", "missing upload field");
            }
            long id = 5001;
            for (String table : new String[] {"videos", "uploads"}) {
                for (JsonElement v : s.table(table)) {
                    id = Math.max(id, v.getAsJsonObject().get("videoId").getAsLong() + 1);
                }
            }
            JsonObject v = new JsonObject();
            v.addProperty("videoId", id);
            v.addProperty("title", form.get("title"));
            v.addProperty("uno", form.get("uno"));
            v.addProperty("videoDescription", form.get("videoDescription"));
            v.addProperty("uploadPath", form.get("uploadPath"));
            v.addProperty("privacyPolicy", form.get("privacyPolicy"));
            v.addProperty("language", form.get("language"));
            v.add("tags", ApiServer.tags(field(form, "tags")));
            v.add("subtitles", new JsonParser().parse(field(form, "subtitles").isEmpty() ? "[]" : form.get("subtitles")));
            v.add("products", new JsonParser().parse(field(form, "products").isEmpty() ? "[]" : form.get("products")));
            v.addProperty("categoryId", category.get("videoCategoryId").getAsLong());
            v.add("videoCategory", info(category));
            JsonObject thumb = new JsonObject();
            thumb.addProperty("attachUrl", s.image(id + ".png", r.files.get("thumbnails")));
            JsonArray thumbs = new JsonArray();
            thumbs.add(thumb);
            v.add("thumbnails", thumbs);
            for (String count : new String[] {"viewCount", "pickCount", "commentCount"}) {
                v.addProperty(count, 0);
                v.addProperty(count + "Display", "0");
            }
            v.addProperty("createdDateDisplay", "just now");
            v.addProperty("deleteYn", "N");
            v.addProperty("videoStatus", "UPLOADING");
            s.table("uploads").add(v);
            JsonObject video = new JsonObject();
            video.addProperty("videoId", id);
            video.addProperty("title", form.get("title"));
            JsonObject data = new JsonObject();
            data.add("videoInfo", video);
            return data;
        });

        // the file is in storage: the video goes into the lists
        s.on("/api/v1/video/uploaded", r -> {
            JsonObject v = null;
            JsonArray uploads = s.table("uploads");
            for (int i = 0; i < uploads.size(); i++) {
                JsonObject u = uploads.get(i).getAsJsonObject();
                if (str(u, "videoId").equals(r.param("videoId")) && str(u, "uno").equals(r.param("uno"))) {
                    v = u;
                }
            }
            if (v == null || s.find("storage", "key", str(v, "uploadPath")) == null) {
                throw new ApiServer.Failure("9002", "no uploaded file");
            }
            uploads.remove(v);
            v.addProperty("videoStatus", "COMPLETE_TRANSCODING");
            s.table("videos").add(v);
            return new JsonObject();
        });

        // S3, path-style: PUT /<bucket>/<key> stores the object and answers its MD5 as the ETag
        Context app = RuntimeEnvironment.getApplication();
        final String bucket = "/" + app.getString(R.string.upload_s3_bucket) + "/";
        s.onRaw(bucket, r -> {
            // Unlike S3, which also serves GET, HEAD and DELETE on objects, this bucket takes only
            // PUT and answers any other method with 405.
            if (!"PUT".equals(r.method)) {
                return new ApiServer.Raw(405, "application/xml", "<Error><Code>MethodNotAllowed</Code></Error>");
            }
            // a V4-signed stream comes aws-chunked: "<hex size>;chunk-signature=...\r\n<data>\r\n" ... size 0
            byte[] data = r.body;
            // Chunk signatures are split off and never checked, unlike S3, which rejects a chunk
            // whose signature does not match; each chunk's line end is sought only within the 200
            // bytes after its offset.
            if (String.valueOf(r.headers.get("x-amz-content-sha256")).startsWith("STREAMING-")) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (int i = 0, size = -1; size != 0; ) {
                    int eol = new String(data, i, Math.min(200, data.length - i), StandardCharsets.ISO_8859_1).indexOf("\r\n") + i;
                    size = Integer.parseInt(new String(data, i, eol - i, StandardCharsets.ISO_8859_1).split(";")[0], 16);
                    out.write(data, eol + 2, size);
                    i = eol + 2 + size + 2;
                }
                data = out.toByteArray();
            }
            String etag = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
            JsonObject object = new JsonObject();
            object.addProperty("key", r.path.substring(bucket.length()));
            object.addProperty("size", data.length);
            object.addProperty("etag", etag);
            // A second PUT to a stored key adds another entry here, whereas S3 replaces the
            // object.
            s.table("storage").add(object);
            ApiServer.Raw answer = new ApiServer.Raw(200, "application/xml", "");
            answer.headers.put("ETag", "\"" + etag + "\"");
            return answer;
        });
    }

    private static String field(Map<String, String> form, String key) {
        return form.containsKey(key) ? form.get(key) : "";
    }

    /** {categories: [CategoryInfo]} under the parent id ("0" for the top level). */
    static JsonObject categories(ApiServer s, String parentId) {
        JsonArray list = new JsonArray();
        if ("0".equals(parentId)) {
            for (JsonElement c : s.table("categories")) {
                list.add(info(c.getAsJsonObject()));
            }
        } else {
            for (JsonElement c : s.table("childCategories")) {
                if (str(c.getAsJsonObject(), "parentCategoryId").equals(parentId)) {
                    list.add(info(c.getAsJsonObject()));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("categories", list);
        return data;
    }

    static JsonObject category(ApiServer s, String id) {
        JsonObject c = s.find("categories", "videoCategoryId", String.valueOf(id));
        return c != null ? c : s.find("childCategories", "videoCategoryId", String.valueOf(id));
    }

    private static JsonObject info(JsonObject c) {
        JsonObject info = new JsonObject();
        info.addProperty("videoCategoryId", c.get("videoCategoryId").getAsLong());
        info.addProperty("parentCategoryId", c.has("parentCategoryId") ? c.get("parentCategoryId").getAsLong() : 0);
        info.addProperty("videoCategoryName", str(c, "name"));
        return info;
    }
}
