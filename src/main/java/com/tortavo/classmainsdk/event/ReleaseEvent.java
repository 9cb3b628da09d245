package com.tortavo.classmainsdk.event;

/**
 * Posted on EventBus when the user is signed out, so that open screens let go of the session.
 */
public class ReleaseEvent {

    private final String msg;

    public ReleaseEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
