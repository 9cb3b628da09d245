package com.tortavo.qxcclasslivepluginsdk.controller;

public interface OnRTCMediaControllerListener {
    void onConnected();

    void onConnectError(int code, String error);

    /** The media of userId is up (this user's own once it joined the channel publishing). */
    void onMediaSuccess(String userId);

    void onMediaFaiure(String error);

    /** This user's video status to publish: 0 off, 1 on. */
    int getVideoStatus();

    /** This user's audio status to publish: 0 off, 1 on. */
    int getAudioStatus();
}
