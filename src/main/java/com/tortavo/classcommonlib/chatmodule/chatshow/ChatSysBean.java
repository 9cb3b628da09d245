package com.tortavo.classcommonlib.chatmodule.chatshow;

/**
 * A system notice row: who sent it (userType 1 teacher, others assistant) and the text.
 */
public class ChatSysBean {
    private final String name;
    private final int userType;
    private final String msg;

    public ChatSysBean(String name, int userType, String msg) {
        this.name = name;
        this.userType = userType;
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public int getUserType() {
        return userType;
    }

    public String getMsg() {
        return msg;
    }
}
