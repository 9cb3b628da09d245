/*
 * Starts the chat server stand-in and serves its line list (Api.STU_CHAT_SER_LIST_URL):
 * {"code":0,"data":[{"address":"127.0.0.1:<port>"}]}.
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class ChatRoutes {

    private static ChatStubServer chat;

    /** The running chat server stand-in (tests join it as the teacher). */
    public static ChatStubServer chat() {
        return chat;
    }

    static void register(ApiStubServer api) throws IOException {
        chat = new ChatStubServer();
        api.route("/rqs/schatsvr", request -> {
            JSONObject line = new JSONObject();
            line.put("address", chat.getAddress());
            JSONArray data = new JSONArray();
            data.add(line);
            JSONObject out = new JSONObject();
            out.put("code", 0);
            out.put("data", data);
            return ApiStubServer.Response.json(out);
        });
    }
}
