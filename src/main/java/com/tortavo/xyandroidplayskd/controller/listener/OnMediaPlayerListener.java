package com.tortavo.xyandroidplayskd.controller.listener;

/** What the controller asks the screen about the playback (positions in ms on the combined timeline). */
public interface OnMediaPlayerListener {
    public long getDurationSum();

    public long getCurrentPositionOfAll();

    public int getBufferPercentage();

    public int getBufferPercentageOfAll();

    public int getPlayStatus();

    public boolean isCanTouch();

    public boolean isPlaying();

    public int getVolume();

    public int getMaxVolume();
}
