/*
 * The replay API's playback part of the stand-in, on the recordings DownloadRoutes ships
 * (stubdata/download/<liveId>.json; an empty file is a recording whose media list is not ready):
 * the playback lines (Api.playbacklineUrl: two lines with their own query URLs, the second the
 * default); per line, the query answering like recordquery ({"code":1,"urlMedia":…}, or code 0 and a
 * msg when the class has no recording), the media json with each cdn_url on that line's media path,
 * and the media files (their json size in bytes, with Content-Length also for HEAD, so that the
 * media engine stand-in plays each for its duration); replaypro keeps the last ts (s) reported per
 * user and recording (the token's user id and live id) and statusquery answers it (code 1).
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayBackRoutes {

    /** The last progress (ts in seconds) reported, by "userId|liveId" of the token. */
    public static final Map<String, Long> PROGRESS = new ConcurrentHashMap<>();

    static void register(ApiStubServer api) throws IOException {
        String base = api.getBaseUrl();
        String lines = ApiStubServer.data("playback/PlayBackMediaLine.json").replace("{base}", base);
        api.route("/android/PlayBackMediaLine.json", request -> ApiStubServer.Response.json(lines));
        for (String line : new String[]{"line1", "line2"}) {
            String path = "/playback/" + line;
            api.route(path + "/recordquery", request -> {
                String[] token = String.valueOf(request.param("token")).split("\\|");
                String liveId = token.length > 5 ? token[5] : "";
                JSONObject out = new JSONObject();
                if (recording(liveId) == null) {
                    out.put("code", 0);
                    out.put("msg", "没有该课程的录像");
                } else {
                    out.put("code", 1);
                    out.put("urlMedia", base + path + "/mediajson?id=" + liveId);
                }
                return ApiStubServer.Response.json(out);
            });
            api.route(path + "/mediajson", request -> {
                String id = request.param("id");
                String json = recording(id);
                if (json == null || json.trim().isEmpty()) return ApiStubServer.Response.json(json == null ? "" : json);
                JSONObject media = JSON.parseObject(json);
                JSONArray data = media.getJSONArray("data");
                for (int i = 0; i < data.size(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    if (!item.getString("cdn_url").isEmpty()) item.put("cdn_url", base + path + "/media?id=" + id + "&i=" + i);
                }
                return ApiStubServer.Response.json(media);
            });
            api.route(path + "/media", request -> {
                String json = recording(request.param("id"));
                if (json == null || json.trim().isEmpty()) return ApiStubServer.Response.status(404, "no such recording");
                JSONArray data = JSON.parseObject(json).getJSONArray("data");
                byte[] body = new byte[data.getJSONObject(Integer.parseInt(request.param("i"))).getIntValue("size")];
                ApiStubServer.Response response = new ApiStubServer.Response(200, body, "video/mp4");
                response.headers.put("Content-Length", String.valueOf(body.length));
                return response;
            });
        }
        api.route("/statusquery", request -> {
            JSONObject out = new JSONObject();
            out.put("code", 1);
            out.put("ts", PROGRESS.getOrDefault(progressKey(request.param("token")), 0L));
            return ApiStubServer.Response.json(out);
        });
        api.route("/replaypro", request -> {
            PROGRESS.put(progressKey(request.param("token")), Long.parseLong(request.param("ts")));
            return ApiStubServer.Response.json("{\"code\":1}");
        });
    }

    /** "userId|liveId" of a token key|groupId|ts|userId|liveType|liveId. */
    private static String progressKey(String token) {
        String[] parts = token.split("\\|");
        return parts[3] + "|" + parts[5];
    }

    /** The media json of the class's recording (DownloadRoutes' data), null when there is none. */
    private static String recording(String liveId) {
        try {
            return ApiStubServer.data("download/" + liveId + ".json");
        } catch (IOException e) {
            return null;
        }
    }
}
