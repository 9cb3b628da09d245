package com.tortavo.classroomproto.inter;

/** Stand-in part of the maker's room protocol SDK (classroomproto): mic invitations (opType 1 invite, else cancel) and the mic being opened. */
public interface OnBigClassUpMediaListener {
    void mediaInteractRq(long srcId, long dstId, int opType, int sepType);

    void notifyUserOpenMedia(int opType);
}
