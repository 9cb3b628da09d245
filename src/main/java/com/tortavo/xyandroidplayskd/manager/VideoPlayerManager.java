package com.tortavo.xyandroidplayskd.manager;

import com.tortavo.xyandroidplayskd.player.VideoPlayer;

/** Keeps the player that plays now, so that only one plays and it can be released from anywhere. */
public class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();
    private VideoPlayer current;

    public static VideoPlayerManager instance() {
        return INSTANCE;
    }

    public void setCurrentVideoPlayer(VideoPlayer player) {
        if (current != player) {
            releaseVideoPlayer();
            current = player;
        }
    }

    public void releaseVideoPlayer() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
