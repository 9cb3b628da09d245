/*
 * Stand-in for the room server the room client (stubs/main com.tortavo.classroomproto.ClassProtoConnect)
 * talks to. Protocol: one JSON object per line over TCP on 127.0.0.1, each with a "cmd".
 *
 *  enter       client → {"cmd":"enter","token":"key|groupId|ts|userId|liveType|liveId","name":n,"role":0|1}
 *              (role 0 student, 1 teacher). Room = the token's liveId, user id = its userId.
 *              server → {"cmd":"connectResult","code":c,"userId":u,"roomId":r}; c is 0 unless a test set
 *              another code for the room (setEnterCode: 701 login limit, 403 no right, ...). Only with a
 *              code other than 701/403/500 does the user join the room. A second enter of the same user
 *              in the same room sends {"cmd":"duplicateLoginKickout"} to the first and closes it.
 *              On joining: the others get {"cmd":"userInNotify","userId","role","userName"}, the new user
 *              gets one for each user already there and the room's last teacherUpMediaBC (while up);
 *              on leaving the others get {"cmd":"userOutNotify","userId"}.
 *  masterTokenRq  student → {"cmd":"masterTokenRq"}; server → {"cmd":"masterTokenRs","errorcode":0,"error":"",
 *              "token":<the student's token with liveId + "m">} (the master class's token).
 *  relay       anything else a teacher sends goes to the students of the room (to "dstId" only when it
 *              is set and not 0), with "srcId" = the teacher's id when missing; anything else a student
 *              sends goes to the room's teachers, with "srcId" = the student's id.
 *              Teacher → students cmds the client understands: connect/user/media ones handled by
 *              ClassRoomController (teacherUpMediaBC {mediaDoType,streamName,width,height,userName},
 *              teacherDownMediaBC {streamName}, userChatMgr {type}, chatMgr {isAllowChat},
 *              KickoutUserRq {errorcode}, masterTeacherInOut {isOut,userName,userId},
 *              classTypeAndUpMediaNotify {classType,upMediaUserPaaSType}, roomTransMessageRq
 *              {type,message}, mediaPlayStart/mediaPlayPause {type,playUrl,playTime,duration,from},
 *              mediaPlayStop {url,playTime}, mediaSubUserNotify {}) and the interaction ones dispatched by
 *              ClassProtoConnect to the classroomproto.inter listeners (their cmd = the listener method
 *              name, fields = its parameter names; see ClassProtoConnect.dispatch).
 *              Student → teacher: the client's request methods (cmd = method name): bigClassUserHandUpRq
 *              {handup}, questionResult {id,msgType,selectOption}, lotteryResultRq {id,extra},
 *              roomTransMessageRs {srcId,dstId,type,message}, bigClassMediaInteractUserRs {srcId,dstId,op},
 *              bigClassUserMediaStatusSet {userId,video,audio}.
 * A test plays the teacher with RoomTeacher; a person types teacher lines on stdin (RoomTeacher.console).
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSON;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomStubServer {

    private final ServerSocket server;
    private final Map<String, List<Conn>> rooms = new ConcurrentHashMap<>();
    private final Map<String, Integer> enterCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> upMedia = new ConcurrentHashMap<>();
    /** Streams being published now (stream names), served by RoomRoutes as live pull URLs. */
    final Map<String, Boolean> liveStreams = new ConcurrentHashMap<>();

    public RoomStubServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "room-stub");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The result code the next enters into the room get (0 = entered). */
    public void setEnterCode(String roomId, int code) {
        enterCodes.put(roomId, code);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> new Conn(socket).run(), "room-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Conn {
        final Socket socket;
        String roomId;
        long userId;
        int role;
        String name;
        String token;
        volatile boolean replaced;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handle(JSON.parseObject(line));
                    }
                }
            } catch (Exception ignored) {
                // the connection ended
            }
            leave();
        }

        void send(JSONObject msg) {
            try {
                OutputStream out = socket.getOutputStream();
                synchronized (this) {
                    out.write((msg.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException ignored) {
                // it is leaving
            }
        }

        void handle(JSONObject m) throws IOException {
            String cmd = m.getString("cmd");
            if ("enter".equals(cmd)) {
                enter(m);
                return;
            }
            if (roomId == null) {
                return;
            }
            if (role == 0 && "masterTokenRq".equals(cmd)) {
                String[] p = token.split("\\|", -1);
                p[5] = p[5] + "m";
                send(msg("masterTokenRs", "errorcode", 0, "error", "", "token", String.join("|", p)));
                return;
            }
            if (!m.containsKey("srcId")) {
                m.put("srcId", userId);
            }
            List<Conn> room = rooms.get(roomId);
            if (role == 1) {
                if ("teacherUpMediaBC".equals(cmd)) {
                    upMedia.put(roomId, m);
                    liveStreams.put(m.getString("streamName"), true);
                    RoomRoutes.streamUp(m.getString("streamName"));
                } else if ("teacherDownMediaBC".equals(cmd)) {
                    JSONObject up = upMedia.remove(roomId);
                    if (up != null) {
                        liveStreams.remove(up.getString("streamName"));
                    }
                }
                long dst = m.getLongValue("dstId");
                for (Conn c : room) {
                    if (c.role == 0 && (dst == 0 || c.userId == dst)) {
                        c.send(m);
                    }
                }
            } else {
                for (Conn c : room) {
                    if (c.role == 1) {
                        c.send(m);
                    }
                }
            }
        }

        void enter(JSONObject m) throws IOException {
            token = m.getString("token");
            name = m.getString("name");
            role = m.getIntValue("role");
            String[] p = token.split("\\|", -1);
            String room = p[5];
            userId = Long.parseLong(p[3]);
            int code = enterCodes.getOrDefault(room, 0);
            send(msg("connectResult", "code", code, "userId", userId, "roomId", room));
            if (code == 701 || code == 403 || code == 500) {
                return;
            }
            List<Conn> conns = rooms.computeIfAbsent(room, k -> new CopyOnWriteArrayList<>());
            // in the room before the others hear of it (a kicked twin, userInNotify), so that what
            // they send on hearing it reaches it
            List<Conn> others;
            synchronized (conns) {
                others = new ArrayList<>(conns);
                roomId = room;
                conns.add(this);
            }
            for (Conn old : others) {
                if (old.userId == userId) {
                    old.replaced = true;
                    conns.remove(old);
                    old.send(msg("duplicateLoginKickout"));
                    old.socket.close();
                }
            }
            for (Conn c : others) {
                if (!c.replaced) {
                    send(msg("userInNotify", "userId", c.userId, "role", c.role, "userName", c.name));
                    c.send(msg("userInNotify", "userId", userId, "role", role, "userName", name));
                }
            }
            JSONObject up = upMedia.get(room);
            if (role == 0 && up != null) {
                send(up);
            }
        }

        void leave() {
            List<Conn> room = roomId == null ? null : rooms.get(roomId);
            if (room == null || replaced || !room.remove(this)) {
                return;
            }
            if (role == 1 && upMedia.containsKey(roomId)) {
                liveStreams.remove(upMedia.remove(roomId).getString("streamName"));
            }
            for (Conn c : room) {
                c.send(msg("userOutNotify", "userId", userId));
            }
        }
    }

    static JSONObject msg(String cmd, Object... keyValues) {
        JSONObject m = new JSONObject();
        m.put("cmd", cmd);
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
