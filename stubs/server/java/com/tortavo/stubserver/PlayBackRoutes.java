/*
 * The replay API of the stand-in: the playback lines (Api.playbacklineUrl, two lines with their own
 * query URLs, the second the default), per line and at Api.recordqueryUrl the recording query
 * {"code":1,"urlMedia":…} (code 0 and a msg for a class without recording), the media json
 * {"title","data":[{"cdn_url","size","duration"(s),"mark","skip"}]} and its segment files (size =
 * duration * 1000 bytes, so the media engine stand-in plays each for its duration), and the
 * progress: replaypro keeps the last ts (s) reported per token, statusquery answers it (code 1).
 * Recordings: stubdata/playback/recordings.json, keyed by class id (the token's last part).
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayBackRoutes {

    /** The last progress (ts in seconds) reported per token. */
    public static final Map<String, Long> PROGRESS = new ConcurrentHashMap<>();

    static void register(ApiStubServer api) throws IOException {
        String base = api.getBaseUrl();
        JSONObject recordings = JSON.parseObject(ApiStubServer.data("playback/recordings.json"));
        String lines = ApiStubServer.data("playback/PlayBackMediaLine.json").replace("{base}", base);
        api.route("/android/PlayBackMediaLine.json", request -> ApiStubServer.Response.json(lines));
        api.route("/recordquery", request -> recordQuery(recordings, request, base + "/playback/line1"));
        for (String line : new String[]{"line1", "line2"}) {
            String prefix = base + "/playback/" + line;
            api.route("/playback/" + line + "/recordquery", request -> recordQuery(recordings, request, prefix));
            api.route("/playback/" + line + "/mediajson", request -> {
                String classId = request.param("classId");
                JSONObject media = (JSONObject) recordings.getJSONObject(classId).clone();
                JSONArray data = new JSONArray();
                JSONArray segments = media.getJSONArray("data");
                for (int i = 0; i < segments.size(); i++) {
                    JSONObject item = (JSONObject) segments.getJSONObject(i).clone();
                    item.put("cdn_url", prefix + "/media/" + classId + "/" + i);
                    item.put("size", item.getLongValue("duration") * 1000);
                    data.add(item);
                }
                media.put("data", data);
                return ApiStubServer.Response.json(media);
            });
            for (String classId : recordings.keySet()) {
                JSONArray segments = recordings.getJSONObject(classId).getJSONArray("data");
                for (int i = 0; i < segments.size(); i++) {
                    byte[] body = new byte[segments.getJSONObject(i).getIntValue("duration") * 1000];
                    api.route("/playback/" + line + "/media/" + classId + "/" + i, request -> {
                        ApiStubServer.Response response = new ApiStubServer.Response(200, body, "video/mp4");
                        response.headers.put("Content-Length", String.valueOf(body.length));
                        return response;
                    });
                }
            }
        }
        api.route("/statusquery", request -> {
            JSONObject out = new JSONObject();
            out.put("code", 1);
            out.put("ts", PROGRESS.getOrDefault(request.param("token"), 0L));
            return ApiStubServer.Response.json(out);
        });
        api.route("/replaypro", request -> {
            PROGRESS.put(request.param("token"), Long.parseLong(request.param("ts")));
            JSONObject out = new JSONObject();
            out.put("code", 1);
            return ApiStubServer.Response.json(out);
        });
    }

    private static ApiStubServer.Response recordQuery(JSONObject recordings, ApiStubServer.Request request, String prefix) {
        String[] token = String.valueOf(request.param("token")).split("\\|");
        String classId = token.length > 5 ? token[5] : "";
        JSONObject out = new JSONObject();
        if (recordings.containsKey(classId)) {
            out.put("code", 1);
            out.put("urlMedia", prefix + "/mediajson?classId=" + classId);
        } else {
            out.put("code", 0);
            out.put("msg", "暂无回放数据");
        }
        return ApiStubServer.Response.json(out);
    }
}
