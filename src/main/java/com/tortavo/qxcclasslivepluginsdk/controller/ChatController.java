/*
 * Each connect first fetches the line list, keeps its first entry in line, splits that entry's
 * host:port address and then joins the room. The main chat reuses one ChatClient through
 * setServer, while connectMasterChat closes any earlier master client and creates a new one.
 * Messages from either client go through the same toBean and are posted to the main handler, where
 * they are dropped once release has cleared the listener. released stops a line answer that
 * arrives after release from joining. line is shared, so it holds the line of whichever connect
 * was answered last.
 */
package com.tortavo.qxcclasslivepluginsdk.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.utils.TokenParse;

import java.util.ArrayList;
import java.util.List;

/**
 * The class chat: gets the chat server line (Api chat line list), joins the class's chat room
 * (the live id of the token) as the token's user, and delivers the history, each new message as
 * a ChatShowBean (type 0 student, 1 teacher, 2 assistant; isMe for one's own), deletions and
 * errors, all on the main thread. connectMasterChat joins the master class's room as well.
 */
public class ChatController {
    /**
     * These are the controller's own negative codes, reported through onError alongside the codes
     * passed on from the line request and the chat client.
     */
    public static final int ERROR_LINE = -100;
    public static final int ERROR_LOGIN_REPEAT = -101;

    public interface OnChatControllerListener {
        public void onHistoryChat(List<ChatShowBean> chatShowBeanList);

        public void onChatMsg(ChatShowBean chatShowBean);

        public void onDelChat(String msgId);

        public void onError(int code, final String msg);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created without a server; connect sets the host and port once the line is known, so this
     * client exists before connect and getChatClient never returns null.
     */
    private final ChatClient chatClient = new ChatClient(null, 0);
    private ChatClient masterChatClient;
    private Line line;
    private OnChatControllerListener listener;
    private boolean released;

    /**
     * context is not kept.
     */
    public ChatController(Context context) {
    }

    public void setOnChatControllerListener(OnChatControllerListener listener) {
        this.listener = listener;
    }

    public ChatClient getChatClient() {
        return chatClient;
    }

    public Line getLine() {
        return line;
    }

    /**
     * The room is the live id parsed from the token, and the user id also comes from the token.
     * isTea chooses the chat url for the line request and the user type sent on join: 1 for
     * teacher, 0 for student.
     */
    public void connect(final String token, final String name, final boolean isTea) {
        requestLine(isTea, new LineCallback() {
            @Override
            public void onLine(String host, int port) {
                chatClient.setServer(host, port);
                join(chatClient, TokenParse.getLiveId(token), TokenParse.getUserId(token), name, isTea);
            }
        });
    }

    /**
     * Unlike connect, the user id is passed in rather than read from the token. Each call closes
     * the previous master client before creating a new one, so repeated calls keep a single master
     * connection.
     */
    public void connectMasterChat(final String userId, final String name, final String token, final boolean isTea) {
        requestLine(isTea, new LineCallback() {
            @Override
            public void onLine(String host, int port) {
                if (masterChatClient != null) {
                    masterChatClient.close();
                }
                masterChatClient = new ChatClient(host, port);
                join(masterChatClient, TokenParse.getLiveId(token), userId, name, isTea);
            }
        });
    }

    /** msg is the chat json {"content":{"txt":…}} the inputs build. */
    public void sendMsg(String msg) {
        chatClient.sendChat(msg);
    }

    /** Leaves the chat rooms; nothing more is delivered. */
    public void release() {
        // released is set first so a pending line answer no longer joins. Clearing the listener
        // turns every callback already posted to the main handler into a no-op.
        released = true;
        listener = null;
        chatClient.close();
        if (masterChatClient != null) {
            masterChatClient.close();
        }
    }

    private interface LineCallback {
        void onLine(String host, int port);
    }

    private void requestLine(boolean isTea, final LineCallback callback) {
        CommonApiUtils.reqTeaMediaLineServerList(Api.getChatUrl(isTea), new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object object) {
                // released is checked only once the answer has arrived, because the request can
                // finish after release has been called.
                List<Line> lines = (List<Line>) object;
                if (released) {
                    return;
                }
                // An empty list is reported as ERROR_LINE with a fixed message; a failed request
                // reports the same message but with the request's own code.
                if (lines.isEmpty()) {
                    error(ERROR_LINE, "获取聊天服务器失败");
                    return;
                }
                line = lines.get(0);
                String[] address = line.getAddress().split(":");
                callback.onLine(address[0], Integer.parseInt(address[1]));
            }

            @Override
            public void onError(int code, String msg) {
                error(code, "获取聊天服务器失败");
            }
        });
    }

    private void join(ChatClient client, String roomId, final String userId, String name, boolean isTea) {
        client.connect(roomId, userId, name, isTea ? 1 : 0, new ChatClient.OnChatClientListener() {
            @Override
            public void onJoined(JSONArray history) {
                // History is converted on the callback's thread and only the finished list is
                // posted, so the listener receives the whole list at once on the main thread.
                final List<ChatShowBean> beans = new ArrayList<>();
                for (int i = 0; i < history.size(); i++) {
                    beans.add(toBean(history.getJSONObject(i), userId));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onHistoryChat(beans);
                        }
                    }
                });
            }

            @Override
            public void onChat(JSONObject msg) {
                // The message is converted before posting, so only the finished bean crosses to
                // the main thread.
                final ChatShowBean bean = toBean(msg, userId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onChatMsg(bean);
                        }
                    }
                });
            }

            @Override
            public void onDelChat(final String msgId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDelChat(msgId);
                        }
                    }
                });
            }

            @Override
            public void onLoginRepeat() {
                // A repeated login is reported as ERROR_LOGIN_REPEAT with a fixed message, not
                // with a code from the client.
                error(ERROR_LOGIN_REPEAT, "您的账号已在其他地方进入聊天");
            }

            @Override
            public void onError(int code, String msg) {
                error(code, msg);
            }
        });
    }

    /**
     * isMe is true when the sender's userId equals the id this client joined with. A missing
     * userType or time is read as 0 by fastjson's Value getters.
     */
    private static ChatShowBean toBean(JSONObject msg, String myUserId) {
        String userId = msg.getString("userId");
        ChatShowBean bean = new ChatShowBean(userId, msg.getString("name"), msg.getIntValue("userType"),
                msg.getString("content"), myUserId.equals(userId), msg.getLongValue("time"));
        bean.setId(msg.getString("id"));
        return bean;
    }

    /**
     * Every error path posts through here, so onError also runs on the main thread and is skipped
     * once the listener has been cleared.
     */
    private void error(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }
}
