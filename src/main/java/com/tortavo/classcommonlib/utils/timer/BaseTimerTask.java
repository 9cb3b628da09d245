package com.tortavo.classcommonlib.utils.timer;

import java.util.TimerTask;

/**
 * A TimerTask that hands each tick to its listener.
 */
public class BaseTimerTask extends TimerTask {

    private final ITimerListener listener;

    public BaseTimerTask(ITimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onTimer();
        }
    }
}
