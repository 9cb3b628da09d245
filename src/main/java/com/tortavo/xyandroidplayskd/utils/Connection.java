/*
 * Puts the watching student into the class chat room for as long as playback lasts. connect asks
 * for the server list, and its answer joins the first listed server with the class id and user id
 * read from the token. Only the repeat-login event is acted on; chat errors are only logged. close
 * marks the object closed and closes any client, so a list answer that arrives later joins
 * nothing.
 */
package com.tortavo.xyandroidplayskd.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.TokenParse;

import java.util.List;

/**
 * Keeps the student present in the class's chat room while a recording plays: asks the chat line
 * list (Api.STU_CHAT_SER_LIST_URL) for the server, joins the class's room with the token's user as a
 * student, and calls loginRepeat when the same user joins the room elsewhere.
 */
public class Connection {

    private final String name;
    private final String token;
    private OnConnectionListener listener;
    private ChatClient client;
    /**
     * Set by close and checked when the server list answers, so a late answer does not open a chat
     * connection.
     */
    private boolean closed;

    public Connection(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public interface OnConnectionListener {
        public void loginRepeat();
    }

    public void setOnConnectionListener(OnConnectionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        CommonApiUtils.reqTeaMediaLineServerList(Api.STU_CHAT_SER_LIST_URL, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object object) {
                List<Line> lines = (List<Line>) object;
                // An empty list means there is no server, and nothing is joined.
                if (closed || lines.isEmpty()) return;
                // The first line's address is expected as host:port; the text after the colon is
                // parsed as the port number.
                String[] address = lines.get(0).getAddress().split(":");
                join(address[0], Integer.parseInt(address[1]));
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private void join(String host, int port) {
        client = new ChatClient(host, port);
        client.connect(TokenParse.getLiveId(token), TokenParse.getUserId(token), name, 0, new ChatClient.OnChatClientListener() {
            @Override
            public void onJoined(JSONArray history) {
            }

            @Override
            public void onChat(JSONObject msg) {
            }

            @Override
            public void onDelChat(String msgId) {
            }

            @Override
            public void onLoginRepeat() {
                // Forwarded only when a listener has been set.
                if (listener != null) listener.loginRepeat();
            }

            @Override
            public void onError(int code, String msg) {
                KLog.d("connection error " + code + " " + msg);
            }
        });
    }

    public void close() {
        closed = true;
        // client is still null when close runs before the server list has answered.
        if (client != null) client.close();
    }
}
