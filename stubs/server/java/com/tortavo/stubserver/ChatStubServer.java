/*
 * Stand-in for the chat server: line-delimited JSON over TCP on 127.0.0.1 (the protocol the
 * com.tortavo.classchatsdk.ChatClient stand-in speaks). Each room keeps its history; a join answers
 * {"cmd":"history","data":[…]}; a chat is given a server id and time and broadcast to the room;
 * delChat (the teacher's delete) removes a message by id for everyone; a trans message is relayed
 * to its dst user; a second join of the same user in the same room sends {"cmd":"repeat"} to the
 * older connection and closes it.
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ChatStubServer {

    private static class Room {
        final JSONArray history = new JSONArray();
        final Map<String, Conn> users = new HashMap<>();
    }

    private class Conn {
        final Socket socket;
        Room room;
        String user, name;
        int type;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(JSONObject o) {
            try {
                OutputStream out = socket.getOutputStream();
                synchronized (this) {
                    out.write((o.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException ignored) {
                // its own reader closes it
            }
        }

        void run() {
            try (Socket s = socket) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    handle(this, JSON.parseObject(line));
                }
            } catch (IOException ignored) {
            } finally {
                synchronized (ChatStubServer.this) {
                    if (room != null && room.users.get(user) == this) {
                        room.users.remove(user);
                    }
                }
            }
        }
    }

    private final ServerSocket server;
    private final Map<String, Room> rooms = new HashMap<>();
    private final AtomicLong ids = new AtomicLong();

    public ChatStubServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Conn c = new Conn(server.accept());
                    daemon(c::run);
                }
            } catch (IOException ignored) {
                // closed
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "chat-stub");
        t.setDaemon(true);
        t.start();
    }

    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Whether the user is connected to the room. */
    public synchronized boolean isIn(String roomId, String user) {
        Room room = rooms.get(roomId);
        return room != null && room.users.containsKey(user);
    }

    private synchronized void handle(Conn c, JSONObject o) throws IOException {
        String cmd = o.getString("cmd");
        if ("join".equals(cmd)) {
            c.room = rooms.computeIfAbsent(o.getString("room"), k -> new Room());
            c.user = o.getString("user");
            c.name = o.getString("name");
            c.type = o.getIntValue("type");
            Conn old = c.room.users.put(c.user, c);
            if (old != null) {
                JSONObject repeat = new JSONObject();
                repeat.put("cmd", "repeat");
                old.send(repeat);
                old.socket.close();
            }
            JSONObject history = new JSONObject();
            history.put("cmd", "history");
            history.put("data", c.room.history);
            c.send(history);
        } else if (c.room == null) {
            return;
        } else if ("chat".equals(cmd)) {
            JSONObject msg = new JSONObject();
            msg.put("id", String.valueOf(ids.incrementAndGet()));
            msg.put("userId", c.user);
            msg.put("name", c.name);
            msg.put("userType", c.type);
            msg.put("content", o.getString("content"));
            msg.put("time", System.currentTimeMillis());
            c.room.history.add(msg);
            JSONObject out = new JSONObject();
            out.put("cmd", "chat");
            out.put("msg", msg);
            broadcast(c.room, out);
        } else if ("trans".equals(cmd)) {
            Conn dst = c.room.users.get(o.getString("dst"));
            if (dst != null) {
                dst.send(o);
            }
        }
    }

    /** The teacher deletes a message of the room by id, for everyone. */
    public synchronized void delChat(String roomId, String id) {
        Room room = rooms.get(roomId);
        room.history.removeIf(m -> id.equals(((JSONObject) m).getString("id")));
        JSONObject o = new JSONObject();
        o.put("cmd", "del");
        o.put("id", id);
        broadcast(room, o);
    }

    private void broadcast(Room room, JSONObject o) {
        List<Conn> all = new ArrayList<>(room.users.values());
        for (Conn c : all) {
            c.send(o);
        }
    }
}
