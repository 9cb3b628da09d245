/*
 * Stand-in for the RTC engine the mic (on-stage) session uses: no audio or network. Joining the media
 * channel publishes this user's media (reported back at once), and it keeps which users are watched.
 */
package com.tortavo.rtcengine;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class RtcEngine {

    public interface EventHandler {
        void onJoined(String userId);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String userId;
    private final EventHandler eventHandler;
    private final Set<String> watched = new LinkedHashSet<>();
    private boolean joined;

    public RtcEngine(String token, String userId, EventHandler eventHandler) {
        this.userId = userId;
        this.eventHandler = eventHandler;
    }

    /** Joins the channel, publishing video/audio (0 off, 1 on) when publish. */
    public void joinChannel(boolean publish, int video, int audio) {
        joined = true;
        if (publish) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (joined) {
                        eventHandler.onJoined(userId);
                    }
                }
            });
        }
    }

    public void watch(String userId) {
        watched.add(userId);
    }

    /** Stops watching userId, or everyone for "". */
    public void unwatch(String userId) {
        if (userId.isEmpty()) {
            watched.clear();
        } else {
            watched.remove(userId);
        }
    }

    public void leaveChannel() {
        joined = false;
    }
}
