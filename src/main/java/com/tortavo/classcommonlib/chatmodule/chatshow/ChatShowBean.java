/*
 * Holds one chat message: sender id and name, role type, raw JSON payload, whether the current
 * user sent it, time, a scroll flag, and an id set after construction. The views fill message and
 * ss later: message comes from the payload's content.txt, and ss is its emoji-rendered form, which
 * the adapters display.
 */
package com.tortavo.classcommonlib.chatmodule.chatshow;

import android.text.SpannableString;

public class ChatShowBean {
    /**
     * Role codes read by the adapters. Type 0 matches none of them and is what the larger panel
     * leaves out of its teacher list.
     */
    public static final int TYPE_TEACHER = 1;
    public static final int TYPE_ASSISTANT = 2;
    public static final int TYPE_ADMIN = 3;
    private String name;
    private String message;
    private int type;
    private long time;
    private boolean isMe = false;
    /**
     * Cached rendered text, null until a panel's addChat builds it. The larger panel skips
     * rendering when it is already set.
     */
    private SpannableString ss;
    private String userId;
    /**
     * Left null by both constructors; delChatMsgById can find the message only after setId.
     */
    private String id;
    /**
     * Defaults to true, and the six-argument constructor keeps that. False stops the larger panel
     * from both scrolling and counting the message as unread.
     */
    private boolean isScrollToBottom = true;
    private String jsonMsg = null;



    public ChatShowBean(String userId, String name, int type,String jsonMsg,boolean isMe,long time) {
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.jsonMsg = jsonMsg;
        this.isMe = isMe;
        this.time = time;
    }

    public ChatShowBean(String userId, String name, int type, String jsonMsg, boolean isMe, long time, boolean isScrollToBottom) {
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.jsonMsg = jsonMsg;
        this.isMe = isMe;
        this.time = time;
        this.isScrollToBottom = isScrollToBottom;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getJsonMsg(){
        return jsonMsg;
    }

    public boolean isMe() {
        return isMe;
    }

    public long getTime() {
        return time;
    }

    public void setSs(SpannableString ss) {
        this.ss = ss;
    }

    public SpannableString getSs() {
        return ss;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isScrollToBottom() {
        return isScrollToBottom;
    }

    /**
     * Copies the construction fields and the id. Message and the cached ss are not carried over, so
     * the copy is rendered again.
     */
    public ChatShowBean copy(){
        ChatShowBean bean = new ChatShowBean(userId,name,type,jsonMsg,isMe,time,isScrollToBottom);
        bean.setId(id);
        return bean;
    }
}
