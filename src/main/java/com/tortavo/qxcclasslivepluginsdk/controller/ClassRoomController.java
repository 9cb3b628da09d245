/*
 * connect stores the listener, fetches the line list, hands it to linesManager and connects to the
 * address of its server line. A failed request, an empty list or a connection error each reach
 * fail, the first two as an IOException and the last as the client's own exception. Each room
 * message is posted to the main handler and passed to dispatch, which switches on its cmd field
 * and turns that command's fields into one listener call. release sets released and closes the
 * room client; after that connectRoom does nothing, and messages or errors already posted are
 * dropped.
 */
package com.tortavo.qxcclasslivepluginsdk.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classroomproto.ClassProtoConnect;
import com.tortavo.qxcclasslivepluginsdk.user.UserMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Enters the class room: takes the room server line from Api.STU_ROOM_SER_LIST_URL, connects the room
 * client (classroomproto) as a student and turns its room messages into OnClassRoomControllerListener
 * calls on the main thread. The interaction messages go to the listeners set on getClassProtoConnect().
 */
public class ClassRoomController {

    /**
     * All listener calls except connectInited go through this handler, so they run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinesManager linesManager = new LinesManager();
    private ClassProtoConnect classProtoConnect;
    /**
     * Set by connect and not cleared by release; the released flag is what stops callbacks after
     * release.
     */
    private OnClassRoomControllerListener listener;
    private boolean released;

    /**
     * context is not used. The listener is stored before the request so that fail can reach it
     * from any outcome.
     */
    public void connect(Context context, final String token, final String name, OnClassRoomControllerListener l) {
        listener = l;
        RestClient.builder()
                .url(Api.STU_ROOM_SER_LIST_URL)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        List<Line> lines = LinesManager.parse(response);
                        if (lines.isEmpty()) {
                            fail(new IOException("no room server line"));
                            return;
                        }
                        // The list is handed to linesManager, which connectRoom then asks for the
                        // server line; getLinesManager exposes the same instance.
                        linesManager.setLineListNoShuffle(lines);
                        connectRoom(token, name);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        fail(new IOException("room server list: " + code + " " + msg));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        fail(new IOException("room server list unreachable"));
                    }
                })
                .build()
                .get();
    }

    private void connectRoom(String token, String name) {
        // A line answer that arrives after release must not open a connection.
        if (released) {
            return;
        }
        String[] address = linesManager.getSerLine().getAddress().split(":");
        classProtoConnect = new ClassProtoConnect(address[0], Integer.parseInt(address[1]));
        // The message listener is set before connect is called, so messages from the very start of
        // the session reach it.
        classProtoConnect.setOnRoomMessageListener(new ClassProtoConnect.OnRoomMessageListener() {
            @Override
            public void onMessage(final JSONObject msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            dispatch(msg);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                fail(e);
            }
        });
        // connectInited is called directly, not through the handler, and before connect starts. At
        // this point getClassProtoConnect() is already non-null, so the listener can attach its
        // interaction listeners before any traffic arrives.
        listener.connectInited();
        classProtoConnect.connect(token, name, 0);
    }

    private void fail(final Exception e) {
        // The error is logged on the calling thread before posting, so the log keeps errors even
        // when release later drops the listener call.
        KLog.d("room: " + e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Errors that arrive after release are dropped here rather than reported.
                if (!released) {
                    listener.onError(e);
                }
            }
        });
    }

    private void dispatch(JSONObject m) {
        // The listener is read once into l and used for the whole switch.
        OnClassRoomControllerListener l = listener;
        // Each cmd reads its own field names. Missing numbers read as 0 and missing booleans as
        // false through fastjson's Value getters, and missing strings read as null.
        switch (m.getString("cmd")) {
            case "connectResult":
                l.connectResult(m.getLongValue("code"), m.getLongValue("userId"), m.getString("roomId"));
                break;
            case "userInNotify":
                l.userInNotify(m.getLongValue("userId"), m.getIntValue("role"), m.getString("userName"));
                break;
            case "userOutNotify":
                l.userOutNotify(m.getLongValue("userId"));
                break;
            case "userChatMgr":
                l.userChatMgr(m.getLongValue("srcId"), m.getLongValue("dstId"), m.getLongValue("type"));
                break;
            case "KickoutUserRq":
                l.KickoutUserRq(m.getLongValue("srcId"), m.getLongValue("errorcode"));
                break;
            case "chatMgr":
                l.chatMgr(m.getBooleanValue("isAllowChat"));
                break;
            case "teacherUpMediaBC":
                l.teacherUpMediaBC(m.getLongValue("mediaDoType"), m.getString("streamName"), m.getIntValue("width"), m.getIntValue("height"), m.getString("userName"));
                break;
            case "teacherDownMediaBC":
                l.teacherDownMediaBC(m.getString("streamName"));
                break;
            case "masterTeacherInOut":
                l.masterTeacherInOut(m.getIntValue("isOut"), m.getString("userName"), m.getLongValue("userId"));
                break;
            case "classTypeAndUpMediaNotify":
                l.classTypeAndUpMediaNotify(m.getIntValue("classType"), m.getIntValue("upMediaUserPaaSType"));
                break;
            case "masterTokenRs":
                l.masterTokenRs(m.getIntValue("errorcode"), m.getString("error"), m.getString("token"));
                break;
            case "roomTransMessageRq":
                l.roomTransMessageRq(m.getLongValue("srcId"), m.getLongValue("dstId"), m.getIntValue("type"), m.getString("message"));
                break;
            case "mediaPlayStart":
                l.mediaPlayStart(m.getString("type"), m.getString("playUrl"), m.getLongValue("playTime"), m.getLongValue("duration"), m.getString("from"));
                break;
            case "mediaPlayPause":
                l.mediaPlayPause(m.getString("type"), m.getString("playUrl"), m.getLongValue("playTime"), m.getLongValue("duration"), m.getString("from"));
                break;
            case "mediaPlayStop":
                // Stop reads the media address from url, while start and pause read it from
                // playUrl.
                l.mediaPlayStop(m.getString("url"), m.getLongValue("playTime"));
                break;
            case "duplicateLoginKickout":
                l.duplicateLoginKickout();
                break;
            case "mediaSubUserNotify":
                // A missing users array still produces the listener call, with an empty list. Each
                // entry gives userId, video and audio, and any missing value reads as 0.
                List<UserMedia> users = new ArrayList<>();
                JSONArray array = m.getJSONArray("users");
                for (int i = 0; array != null && i < array.size(); i++) {
                    JSONObject u = array.getJSONObject(i);
                    users.add(new UserMedia(u.getLongValue("userId"), u.getIntValue("video"), u.getIntValue("audio")));
                }
                l.mediaSubUserNotify(users);
                break;
            default:
                // Unknown commands are only logged and produce no listener call.
                KLog.d("room: unhandled " + m);
        }
    }

    /**
     * Null until connectRoom creates the client. That needs a successful line answer with at least
     * one line and no earlier release.
     */
    public ClassProtoConnect getClassProtoConnect() {
        return classProtoConnect;
    }

    public LinesManager getLinesManager() {
        return linesManager;
    }

    /**
     * The client is closed only if one was created. The listener is kept, but every posted
     * callback checks released first.
     */
    public void release() {
        released = true;
        if (classProtoConnect != null) {
            classProtoConnect.close();
        }
    }
}
