/*
 * HTTP routes of the live class screen: the room and whiteboard server lines, the media line config,
 * the room info, and the live pull URLs of the streams a teacher publishes (a HEAD gives no length:
 * a live stream; 404 once the teacher stops publishing).
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomRoutes {

    static final String[] LINES = {"线路一", "线路二"};
    private static ApiStubServer api;
    /** The tokens whiteboards asked the whiteboard line for, in order (a board connecting). */
    public static final List<String> boardTokens = new CopyOnWriteArrayList<>();

    static void register(ApiStubServer server) {
        api = server;
        api.route("/rqs/srproxy", r -> serverLine(StubServers.room().getPort()));
        api.route("/rqs/swbproxy", r -> {
            boardTokens.add(String.valueOf(r.param("token")));
            return serverLine(api.getPort());
        });
        ApiStubServer.Route mediaLines = r -> {
            JSONArray lines = new JSONArray();
            for (int i = 0; i < LINES.length; i++) {
                lines.add(RoomStubServer.msg("id", "id", "" + (i + 1), "title", LINES[i], "address", api.getBaseUrl() + "/line" + (i + 1)));
            }
            return ApiStubServer.Response.json(data(lines));
        };
        api.route("/android/StuMediaLine.json", mediaLines);
        api.route("/android/TestStuMediaLine.json", mediaLines);
        api.route("/ris/get_roominfo", r -> {
            String token = r.param("token");
            JSONObject room = new JSONObject();
            room.put("title", "直播课堂 " + (token == null ? "" : token.substring(token.lastIndexOf('|') + 1)));
            return ApiStubServer.Response.json(data(room));
        });
    }

    /** Called when a teacher publishes streamName: its pull path on every media line. */
    static void streamUp(String streamName) {
        for (int i = 0; i < LINES.length; i++) {
            api.route("/line" + (i + 1) + "/" + streamName + ".flv", r -> StubServers.room().liveStreams.containsKey(streamName)
                    ? ApiStubServer.Response.status(200, "live") : ApiStubServer.Response.status(404, "not live"));
        }
    }

    private static ApiStubServer.Response serverLine(int port) {
        JSONArray lines = new JSONArray();
        lines.add(RoomStubServer.msg("line", "address", "127.0.0.1:" + port));
        return ApiStubServer.Response.json(data(lines));
    }

    private static JSONObject data(Object data) {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("data", data);
        return o;
    }
}
