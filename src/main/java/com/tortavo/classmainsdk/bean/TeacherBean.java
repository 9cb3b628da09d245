package com.tortavo.classmainsdk.bean;

/**
 * A teacher of a room: account id, name and nick name.
 */
public class TeacherBean {

    private long userId;
    private String name;
    private String nick;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
