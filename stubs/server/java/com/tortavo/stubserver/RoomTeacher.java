/*
 * Plays the teacher in a room of RoomStubServer: a teacher connection (role 1) through the room client,
 * for tests (send / await) and for a person (console: each line of the start runner's -Dteacher.in is a
 * JSON message sent as the teacher, e.g. {"cmd":"teacherUpMediaBC","mediaDoType":2,"streamName":"s1","width":1280,"height":720,"userName":"王老师"}).
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classroomproto.ClassProtoConnect;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RoomTeacher {

    private final ClassProtoConnect connect;
    private final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    /** Enters room liveId of RoomStubServer (started if needed) as teacher userId; returns once entered. */
    public RoomTeacher(String liveId, long userId, String name) throws InterruptedException, java.io.IOException {
        StubServers.start();
        connect = new ClassProtoConnect("127.0.0.1", StubServers.room().getPort());
        connect.setOnRoomMessageListener(new ClassProtoConnect.OnRoomMessageListener() {
            @Override
            public void onMessage(JSONObject msg) {
                received.add(msg);
            }

            @Override
            public void onError(Exception e) {
                received.add(RoomStubServer.msg("closed"));
            }
        });
        connect.connect("teacher|0|0|" + userId + "|1|" + liveId, name, 1);
        await("connectResult", 5000);
    }

    public void send(String cmd, Object... keyValues) {
        connect.send(cmd, keyValues);
    }

    /** The next message with this cmd (others before it are dropped), or null after timeoutMs. */
    public JSONObject await(String cmd, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        JSONObject m;
        while ((m = received.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (cmd.equals(m.getString("cmd"))) {
                return m;
            }
        }
        return null;
    }

    public void close() {
        connect.close();
    }

    /** Reads teacher messages from in on a daemon thread, printing what students send back; returns the thread. */
    public static Thread console(final String liveId, final InputStream in) {
        Thread t = new Thread(() -> {
            try {
                RoomTeacher teacher = new RoomTeacher(liveId, 9000, "老师");
                teacher.await("userInNotify", 120000); // the lines are sent once a student is in the room
                teacher.connect.setOnRoomMessageListener(new ClassProtoConnect.OnRoomMessageListener() {
                    @Override
                    public void onMessage(JSONObject msg) {
                        System.out.println("room " + liveId + " <- " + msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        System.out.println("room " + liveId + " teacher closed: " + e);
                    }
                });
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().startsWith("{")) {
                        JSONObject m = JSON.parseObject(line);
                        teacher.connect.send(m.getString("cmd"), m.entrySet().stream().filter(e -> !"cmd".equals(e.getKey()))
                                .flatMap(e -> java.util.stream.Stream.of(e.getKey(), e.getValue())).toArray());
                    }
                }
            } catch (Exception e) {
                System.out.println("teacher console: " + e);
            }
        }, "teacher-console");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
