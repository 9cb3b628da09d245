package com.tortavo.classmainsdk.event;

/**
 * Posted on EventBus when the user is signed out; no screen of this app subscribes to it.
 */
public class ReleaseEvent {

    public ReleaseEvent(String msg) {
    }
}
