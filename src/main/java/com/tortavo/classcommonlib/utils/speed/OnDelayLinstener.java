package com.tortavo.classcommonlib.utils.speed;

public interface OnDelayLinstener {
    /** 0 good (under 100 ms), 1 fair (under 300 ms), 2 poor. */
    void onLevel(int level);

    /** The last network delay in ms. */
    void onDelay(double time);
}
