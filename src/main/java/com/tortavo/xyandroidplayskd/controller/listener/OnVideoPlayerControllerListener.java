/*
 * Implemented by the screen that owns the player. PlayBackController calls only some of these
 * methods: from clicks, from seek-bar releases and when preparation starts.
 */
package com.tortavo.xyandroidplayskd.controller.listener;

import android.view.View;

import com.tortavo.xyandroidplayskd.bean.SourceBean;
import com.tortavo.xyandroidplayskd.dialog.VideoClarity;

/** What the controller's buttons ask the screen to do. */
public interface OnVideoPlayerControllerListener {
    public void onCenterStart();

    public void onRestartOrPause();

    public void onRetry();

    public void onHeadsetPlug(boolean isPlugIn);

    /**
     * PlayBackController passes the seek bar's per-mille progress (0–1000) here, not a time.
     */
    public void seekToForAll(int progress);

    public void seekToForAll(long position);

    public void setSpeed(float speed);

    public void setScouce(SourceBean sourceBean, int index);

    public void checkoutClarity(VideoClarity clarity);

    public void onShare();

    public void onNetworkCutting();

    /**
     * Called when the player starts preparing and the loading type is 1.
     */
    public void onUpdateNetSpeedProgress();

    public void setVolume(int current);

    public void enterFullScreen();

    public boolean exitFullScreen();

    public boolean isFullScreen();

    public boolean isCanFullScreen();

    public void onBack();

    public void onAlarmAlert();

    /**
     * The index counts all segments, skipped ones included, as mapped by the controller's segment
     * buttons.
     */
    public void switchPlaySource(View v, int index);

    public void onLocked(boolean lock);

    public void onSwitchFull();
}
