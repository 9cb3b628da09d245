/*
 * Stand-in for the cms API the app's own screens use: LOGIN (the users it ships), USER_ROOM (the
 * rooms of the user's groups), ENTER_ROOM (a class token for a room), GROUP (the user's groups) and
 * GROUP_NEWS (a group's notices, newest first). Every route but LOGIN answers HTTP 401 without a
 * session LOGIN gave.
 * Data: stubs/server/resources/stubdata/app.
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads users, rooms and groups from the shipped JSON in register, sorts each group's notices
 * newest first, and maps the path of each Api URL to a handler. LOGIN stores a random session id
 * with its user in SESSIONS. signedIn wraps every other handler: it finds the user by the session
 * header and also requires the xyid header to equal that user's user_id. Each answer is a
 * {code,msg,data} envelope with code 0 for success. All state is static, so register must run
 * before any request or addNotice call.
 */
public class AppRoutes {

    /**
     * Session id to user object; entries are never removed, so each session stays valid for the
     * life of the JVM.
     */
    private static final Map<String, JSONObject> SESSIONS = new ConcurrentHashMap<>();
    private static JSONArray users, rooms, groups;

    static void register(ApiStubServer api) throws IOException {
        users = JSON.parseArray(ApiStubServer.data("app/users.json"));
        rooms = JSON.parseArray(ApiStubServer.data("app/rooms.json"));
        groups = JSON.parseArray(ApiStubServer.data("app/groups.json"));
        for (int i = 0; i < groups.size(); i++) {
            // Sorts by ts, largest first: ts 5, 9, 7 becomes 9, 7, 5. A notice without ts counts
            // as 0, and each group needs a notices array.
            groups.getJSONObject(i).getJSONArray("notices").sort((a, b) ->
                    Long.compare(((JSONObject) b).getLongValue("ts"), ((JSONObject) a).getLongValue("ts")));
        }
        // Only the path of each Api URL is used, so the routes match whatever host and port the
        // app's URLs point at.
        api.route(path(Api.LOGIN), AppRoutes::login);
        api.route(path(Api.USER_ROOM), signedIn((r, u) -> answer(0, "ok", userRooms(u))));
        api.route(path(Api.ENTER_ROOM), signedIn(AppRoutes::enterRoom));
        api.route(path(Api.GROUP), signedIn((r, u) -> answer(0, "ok", groupList(u))));
        api.route(path(Api.GROUP_NEWS), signedIn((r, u) -> {
            JSONObject group = find(groups, "id", r.param("id"));
            return group == null ? answer(1, "群组不存在", null) : answer(0, "ok", group.getJSONArray("notices"));
        }));
    }

    /** Posts a notice to a group, newer than all it has (as a teacher would). */
    public static synchronized void addNotice(String groupId, String title) {
        JSONArray notices = find(groups, "id", groupId).getJSONArray("notices");
        // The new ts is one past the newest, so it sorts first: newest 1000 gives ts 1001 and id
        // "n1001"; an empty list takes the current epoch seconds. groupId must name a loaded
        // group.
        long ts = notices.isEmpty() ? System.currentTimeMillis() / 1000 : notices.getJSONObject(0).getLongValue("ts") + 1;
        notices.add(0, new JSONObject().fluentPut("id", "n" + ts).fluentPut("title", title).fluentPut("ts", ts));
    }

    private interface UserRoute {
        ApiStubServer.Response handle(ApiStubServer.Request request, JSONObject user);
    }

    private static ApiStubServer.Route signedIn(UserRoute route) {
        return request -> {
            String session = request.header("session");
            JSONObject user = session == null ? null : SESSIONS.get(session);
            // A missing xyid header never equals the user's id, so both headers are required.
            if (user == null || !user.getString("user_id").equals(request.header("xyid"))) {
                return ApiStubServer.Response.status(401, "未登录");
            }
            return route.handle(request, user);
        };
    }

    private static ApiStubServer.Response login(ApiStubServer.Request request) {
        JSONObject user = find(users, "mobile", request.param("mobile"));
        // An unknown mobile and a wrong password get the same code 1001, so the answer does not
        // tell them apart.
        if (user == null || !user.getString("password").equals(request.param("password"))) {
            return answer(1001, "手机号或密码错误", null);
        }
        // Each login adds a new session, and earlier sessions of the same user stay valid.
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, user);
        return answer(0, "ok", new JSONObject().fluentPut("session", session)
                .fluentPut("xyid", user.getString("user_id")).fluentPut("nick_name", user.getString("nick_name")));
    }

    /** The token is key|groupId|ts|userId|liveType|liveId. */
    private static ApiStubServer.Response enterRoom(ApiStubServer.Request request, JSONObject user) {
        JSONObject room = find(rooms, "room_id", request.param("room_id"));
        if (room == null) {
            return answer(2001, "房间不存在", null);
        }
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        // Field 5 is the room's live_id, which DownloadRoutes' recordquery reads back; a room
        // without live_type gives 0 in field 4.
        String token = key + "|" + room.getString("group_id") + "|" + System.currentTimeMillis() / 1000 + "|"
                + user.getString("user_id") + "|" + room.getIntValue("live_type") + "|" + room.getString("live_id");
        return answer(0, "ok", new JSONObject().fluentPut("token", token).fluentPut("nick_name", user.getString("nick_name")));
    }

    private static JSONArray userRooms(JSONObject user) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < rooms.size(); i++) {
            // A room is listed when its group_id is among the user's groups, in the order of
            // rooms.json.
            if (user.getJSONArray("groups").contains(rooms.getJSONObject(i).getString("group_id"))) {
                list.add(rooms.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONArray groupList(JSONObject user) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < groups.size(); i++) {
            JSONObject g = groups.getJSONObject(i);
            if (user.getJSONArray("groups").contains(g.getString("id"))) {
                // Only id, name and p are copied, so the notices stay out of the group list.
                list.add(new JSONObject().fluentPut("id", g.get("id")).fluentPut("name", g.get("name")).fluentPut("p", g.get("p")));
            }
        }
        return list;
    }

    /**
     * Linear search returning the first match; a null value never matches.
     */
    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static ApiStubServer.Response answer(int code, String msg, Object data) {
        // fastjson leaves out null fields by default, so error answers carry no data key.
        return ApiStubServer.Response.json(new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data));
    }

    private static String path(String url) {
        try {
            // MalformedURLException is an IOException; rethrowing it unchecked makes register fail
            // at once on a bad Api URL.
            return new URL(url).getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
