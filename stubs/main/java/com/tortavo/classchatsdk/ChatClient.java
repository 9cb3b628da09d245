/*
 * Stand-in for the maker's chat SDK (com.tortavo.classchatsdk, not served by any registry): a small
 * client speaking line-delimited JSON over TCP to the chat server stand-in (ChatStubServer).
 * Lines sent: {"cmd":"join",room,user,name,type}, {"cmd":"chat",content},
 * {"cmd":"trans",kind:"rq"|"rs",src,dst,type,msg}. Lines received: "history" (data), "chat" (msg),
 * "del" (id), "trans", "repeat". Listeners are called on the client's reader thread; writes go
 * through one background thread so callers may send from the main thread.
 */
package com.tortavo.classchatsdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ChatClient {

    public interface OnChatClientListener {
        void onJoined(JSONArray history);

        void onChat(JSONObject msg);

        void onDelChat(String msgId);

        void onLoginRepeat();

        void onError(int code, String msg);
    }

    private String host;
    private int port;
    private volatile Socket socket;
    private volatile boolean closed;
    private volatile OnTransMessageListener transListener;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "chat-writer");
            t.setDaemon(true);
            return t;
        }
    });

    public ChatClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** The server address, when it is known only after the client was made. */
    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void connect(String roomId, String userId, String name, int userType, final OnChatClientListener l) {
        final JSONObject join = new JSONObject();
        join.put("cmd", "join");
        join.put("room", roomId);
        join.put("user", userId);
        join.put("name", name);
        join.put("type", userType);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket(host, port);
                    socket = s;
                    if (closed) {
                        s.close();
                        return;
                    }
                    write(join);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        dispatch(JSON.parseObject(line), l);
                    }
                } catch (IOException e) {
                    if (!closed) {
                        l.onError(-1, "聊天连接失败: " + e.getMessage());
                    }
                }
            }
        }, "chat-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void dispatch(JSONObject o, OnChatClientListener l) {
        switch (o.getString("cmd")) {
            case "history":
                l.onJoined(o.getJSONArray("data"));
                break;
            case "chat":
                l.onChat(o.getJSONObject("msg"));
                break;
            case "del":
                l.onDelChat(o.getString("id"));
                break;
            case "repeat":
                l.onLoginRepeat();
                break;
            case "trans":
                OnTransMessageListener t = transListener;
                if (t != null) {
                    if ("rq".equals(o.getString("kind"))) {
                        t.onTransMessageRq(o.getString("src"), o.getString("dst"), o.getIntValue("type"), o.getString("msg"));
                    } else {
                        t.onTransMessageRs(o.getString("src"), o.getString("dst"), o.getIntValue("type"), o.getString("msg"));
                    }
                }
                break;
        }
    }

    public void sendChat(String content) {
        JSONObject o = new JSONObject();
        o.put("cmd", "chat");
        o.put("content", content);
        send(o);
    }

    public void setOnTransMessageListener(OnTransMessageListener l) {
        transListener = l;
    }

    public void sendTransMessageRs(String src, String dst, int type, String msg) {
        sendTrans("rs", src, dst, type, msg);
    }

    private void sendTrans(String kind, String src, String dst, int type, String msg) {
        JSONObject o = new JSONObject();
        o.put("cmd", "trans");
        o.put("kind", kind);
        o.put("src", src);
        o.put("dst", dst);
        o.put("type", type);
        o.put("msg", msg);
        send(o);
    }

    private void send(final JSONObject o) {
        if (!closed) {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        write(o);
                    } catch (IOException ignored) {
                        // the reader sees the broken connection and reports it
                    }
                }
            });
        }
    }

    private void write(JSONObject o) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        OutputStream out = s.getOutputStream();
        synchronized (this) {
            out.write((o.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    public void close() {
        closed = true;
        writer.shutdown();
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
