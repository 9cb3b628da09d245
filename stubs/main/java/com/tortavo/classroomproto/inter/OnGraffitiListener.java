package com.tortavo.classroomproto.inter;

/** Stand-in part of the maker's room protocol SDK (classroomproto): drawing on the board allowed / stopped. */
public interface OnGraffitiListener {
    void graffitiBC(long messageId);

    void graffitiStop(long messageId);
}
