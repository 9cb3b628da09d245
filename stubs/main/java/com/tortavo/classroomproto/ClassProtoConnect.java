/*
 * Stand-in for the maker's room protocol SDK (com.tortavo.classroomproto): a small working client that
 * talks line-delimited JSON over TCP to the room server (stubs/server RoomStubServer describes the
 * protocol). Every message has a "cmd". Messages for the classroomproto.inter listeners are dispatched
 * here, on the reader thread; all others (enter result, users, media, chat management, ...) go to the
 * OnRoomMessageListener.
 */
package com.tortavo.classroomproto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classroomproto.inter.OnAdListener;
import com.tortavo.classroomproto.inter.OnBigClassDebugDeviceStopMediaListener;
import com.tortavo.classroomproto.inter.OnBigClassHandUpListener;
import com.tortavo.classroomproto.inter.OnBigClassUpMediaListener;
import com.tortavo.classroomproto.inter.OnCountDownListener;
import com.tortavo.classroomproto.inter.OnGraffitiListener;
import com.tortavo.classroomproto.inter.OnLotteryListener;
import com.tortavo.classroomproto.inter.OnProductListener;
import com.tortavo.classroomproto.inter.OnQuestionListener;
import com.tortavo.classroomproto.inter.OnTopTipMsgListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import roomusermsg.Roomusermsg;

public class ClassProtoConnect {

    /** Room messages not handled by an inter listener, and the connection's end. Reader thread. */
    public interface OnRoomMessageListener {
        void onMessage(JSONObject msg);

        void onError(Exception e);
    }

    private final String host;
    private final int port;
    private volatile Socket socket;
    private volatile boolean closed;
    private OnRoomMessageListener onRoomMessageListener;
    private OnBigClassHandUpListener onBigClassHandUpListener;
    private OnBigClassUpMediaListener onBigClassUpMediaListener;
    private OnQuestionListener onQuestionListener;
    private OnProductListener onProductListener;
    private OnLotteryListener onLotteryListener;
    private OnCountDownListener onCountDownListener;
    private OnTopTipMsgListener onTopTipMsgListener;
    private OnGraffitiListener onGraffitiListener;
    private OnAdListener onAdListener;
    private OnBigClassDebugDeviceStopMediaListener onBigClassDebugDeviceStopMediaListener;

    public ClassProtoConnect(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Connects and enters the room of the token (role 0 student, 1 teacher); the answer is "connectResult". */
    public void connect(final String token, final String name, final int role) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket(host, port);
                    if (closed) {
                        socket.close();
                        return;
                    }
                    send("enter", "token", token, "name", name, "role", role);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        dispatch(JSON.parseObject(line));
                    }
                    if (!closed) {
                        onRoomMessageListener.onError(new IOException("room connection closed"));
                    }
                } catch (Exception e) {
                    if (!closed) {
                        onRoomMessageListener.onError(e);
                    }
                }
            }
        }, "classroomproto").start();
    }

    public void close() {
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already gone
        }
    }

    /** Sends {"cmd":cmd, key1:value1, ...}. */
    public void send(String cmd, Object... keyValues) {
        JSONObject msg = new JSONObject();
        msg.put("cmd", cmd);
        for (int i = 0; i < keyValues.length; i += 2) {
            msg.put((String) keyValues[i], keyValues[i + 1]);
        }
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write((msg.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the reader thread reports the broken connection
        }
    }

    // ---- requests ----

    public void bigClassUserMediaStatusSet(String userId, int video, int audio) {
        send("bigClassUserMediaStatusSet", "userId", userId, "video", video, "audio", audio);
    }

    public void bigClassUserHandUpRq(int handup) {
        send("bigClassUserHandUpRq", "handup", handup);
    }

    public void questionResult(long id, int msgType, List<Long> selectOption) {
        send("questionResult", "id", id, "msgType", msgType, "selectOption", selectOption);
    }

    public void lotteryResultRq(long lotteryId, int extra) {
        send("lotteryResultRq", "id", lotteryId, "extra", extra);
    }

    public void masterTokenRq(long userId) {
        send("masterTokenRq", "userId", userId);
    }

    public void roomTransMessageRs(long srcId, long dstId, int type, String msg) {
        send("roomTransMessageRs", "srcId", srcId, "dstId", dstId, "type", type, "message", msg);
    }

    public void bigClassMediaInteractUserRs(long srcId, long dstId, int op) {
        send("bigClassMediaInteractUserRs", "srcId", srcId, "dstId", dstId, "op", op);
    }

    // ---- listeners ----

    public void setOnRoomMessageListener(OnRoomMessageListener l) {
        onRoomMessageListener = l;
    }

    public void setOnBigClassHandUpListener(OnBigClassHandUpListener l) {
        onBigClassHandUpListener = l;
    }

    public void setOnBigClassUpMediaListener(OnBigClassUpMediaListener l) {
        onBigClassUpMediaListener = l;
    }

    public void setOnQuestionListener(OnQuestionListener l) {
        onQuestionListener = l;
    }

    public void setOnProductListener(OnProductListener l) {
        onProductListener = l;
    }

    public void setOnLotteryListener(OnLotteryListener l) {
        onLotteryListener = l;
    }

    public void setOnCountDownListener(OnCountDownListener l) {
        onCountDownListener = l;
    }

    public void setOnTopTipMsgListener(OnTopTipMsgListener l) {
        onTopTipMsgListener = l;
    }

    public void setOnGraffitiListener(OnGraffitiListener l) {
        onGraffitiListener = l;
    }

    public void setOnAdListener(OnAdListener l) {
        onAdListener = l;
    }

    public void setOnBigClassDebugDeviceStopMediaListener(OnBigClassDebugDeviceStopMediaListener l) {
        onBigClassDebugDeviceStopMediaListener = l;
    }

    private static List<Roomusermsg.QuestionResultSync.ResultItem> resultItems(JSONArray array) {
        List<Roomusermsg.QuestionResultSync.ResultItem> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(new Roomusermsg.QuestionResultSync.ResultItem(array.getJSONObject(i)));
        }
        return list;
    }

    private void dispatch(JSONObject m) {
        String cmd = m.getString("cmd");
        switch (cmd) {
            case "handUpOp":
                if (onBigClassHandUpListener != null) onBigClassHandUpListener.handUpOp(m.getIntValue("handup"));
                return;
            case "mediaInteractRq":
                if (onBigClassUpMediaListener != null) onBigClassUpMediaListener.mediaInteractRq(m.getLongValue("srcId"), m.getLongValue("dstId"), m.getIntValue("opType"), m.getIntValue("sepType"));
                return;
            case "notifyUserOpenMedia":
                if (onBigClassUpMediaListener != null) onBigClassUpMediaListener.notifyUserOpenMedia(m.getIntValue("opType"));
                return;
            case "questionNotify":
                if (onQuestionListener != null) onQuestionListener.questionNotify(m.getLongValue("id"), m.getIntValue("answerType"), m.getIntValue("showTimes"), m.getIntValue("questionType"), m.getIntValue("time"));
                return;
            case "questionResultSync":
                if (onQuestionListener != null) onQuestionListener.questionResultSync(m.getLongValue("id"), m.getIntValue("answerType"),
                        resultItems(m.getJSONArray("resultItems")),
                        m.getString("answerPercentage"), m.getIntValue("answerCorrect"), m.getIntValue("answerTotal"));
                return;
            case "teacherQuestionStop":
                if (onQuestionListener != null) onQuestionListener.teacherQuestionStop(m.getIntValue("finish"));
                return;
            case "onProductUpBC":
                if (onProductListener != null) onProductListener.onProductUpBC(m.getString("productName"), m.getString("productId"), m.getString("productImgWeb"),
                        m.getString("productDescription"), m.getString("productRealPrice"), m.getString("productVirtualPrice"), m.getString("productUrl"));
                return;
            case "onProductDownBC":
                if (onProductListener != null) onProductListener.onProductDownBC(m.getString("productId"));
                return;
            case "lotteryNotifyBC":
                if (onLotteryListener != null) onLotteryListener.lotteryNotifyBC(m.getLongValue("id"), m.getIntValue("type"));
                return;
            case "lotteryResultRs":
                if (onLotteryListener != null) onLotteryListener.lotteryResultRs(m.getIntValue("result"));
                return;
            case "lotteryStop":
                if (onLotteryListener != null) onLotteryListener.lotteryStop(m.getLongValue("id"), m.getIntValue("extra"));
                return;
            case "countDown":
                if (onCountDownListener != null) onCountDownListener.countDown(m.getLongValue("countDownTime"), m.getIntValue("countDownStatus"));
                return;
            case "TopTipMsgBC":
                if (onTopTipMsgListener != null) onTopTipMsgListener.TopTipMsgBC(m.getLongValue("messageId"), m.getString("jsonMsg"));
                return;
            case "TopTipMsgDel":
                if (onTopTipMsgListener != null) onTopTipMsgListener.TopTipMsgDel(m.getLongValue("messageId"));
                return;
            case "graffitiBC":
                if (onGraffitiListener != null) onGraffitiListener.graffitiBC(m.getLongValue("messageId"));
                return;
            case "graffitiStop":
                if (onGraffitiListener != null) onGraffitiListener.graffitiStop(m.getLongValue("messageId"));
                return;
            case "onAdUpBC":
                if (onAdListener != null) onAdListener.onAdUpBC(m.getString("id"), m.getString("creativeTitle"), m.getString("description"),
                        m.getString("imgUrl"), m.getString("originPrice"), m.getString("actualPrice"), m.getString("targetUrl"));
                return;
            case "onAdDownBC":
                if (onAdListener != null) onAdListener.onAdDownBC(m.getString("adListID"));
                return;
            case "onStopMedia":
                if (onBigClassDebugDeviceStopMediaListener != null) onBigClassDebugDeviceStopMediaListener.onStopMedia(m.getLongValue("userProxyId"));
                return;
            default:
                if (onRoomMessageListener != null) onRoomMessageListener.onMessage(m);
        }
    }
}
