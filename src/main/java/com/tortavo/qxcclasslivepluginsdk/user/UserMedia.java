package com.tortavo.qxcclasslivepluginsdk.user;

/**
 * A user whose media is subscribed in the room ("mediaSubUserNotify" users: {"userId","video","audio"}).
 */
public class UserMedia {

    private final long userId;
    private final int video;
    private final int audio;

    public UserMedia(long userId, int video, int audio) {
        this.userId = userId;
        this.video = video;
        this.audio = audio;
    }
}
