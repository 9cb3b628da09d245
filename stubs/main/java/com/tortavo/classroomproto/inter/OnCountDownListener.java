package com.tortavo.classroomproto.inter;

/** Stand-in part of the maker's room protocol SDK (classroomproto): the countdown (status 1 runs, else stops). */
public interface OnCountDownListener {
    void countDown(long countDownTime, int countDownStatus);
}
