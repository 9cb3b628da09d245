package com.tortavo.classroomproto.inter;

/** Stand-in part of the maker's room protocol SDK (classroomproto): the teacher lets the student raise a hand (1) or not. */
public interface OnBigClassHandUpListener {
    void handUpOp(int handup);
}
