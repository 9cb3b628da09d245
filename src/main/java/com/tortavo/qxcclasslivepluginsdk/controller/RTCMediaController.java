/*
 * Wraps one RtcEngine for this user's media session and reports to a single
 * OnRTCMediaControllerListener. initMedia must run first: it builds the engine, forwards the
 * engine's onJoined as onMediaSuccess, and reports onConnected at once. joinMediaChannel then
 * joins, reading the video and audio status to publish from the listener at the moment of the
 * call. watchUser, unWatchUser and release do nothing until the engine exists.
 */
package com.tortavo.qxcclasslivepluginsdk.controller;

import android.content.Context;

import com.tortavo.rtcengine.RtcEngine;

/**
 * The mic session's media: the RTC engine for this user (initMedia), joining its channel, and the
 * users watched.
 */
public class RTCMediaController {

    private OnRTCMediaControllerListener listener;
    private RtcEngine rtcEngine;

    public void setOnRTCMediaControllerListener(OnRTCMediaControllerListener listener) {
        this.listener = listener;
    }

    public void initMedia(Context context, String token, String userProxyId) {
        rtcEngine = new RtcEngine(token, userProxyId, new RtcEngine.EventHandler() {
            @Override
            public void onJoined(String userId) {
                listener.onMediaSuccess(userId);
            }
        });
        // Called synchronously after the engine is built, without waiting for an engine event, so
        // the listener has to be set before initMedia.
        listener.onConnected();
    }

    public void joinMediaChannel(boolean publish) {
        if (rtcEngine == null) {
            listener.onMediaFaiure("media not initialized");
            return;
        }
        rtcEngine.joinChannel(publish, listener.getVideoStatus(), listener.getAudioStatus());
    }

    public void watchUser(String userId) {
        if (rtcEngine != null) {
            rtcEngine.watch(userId);
        }
    }

    public void unWatchUser(String userId) {
        if (rtcEngine != null) {
            rtcEngine.unwatch(userId);
        }
    }

    /** Leaves the channel; initMedia's engine stays for the next join. */
    public void release() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }
}
