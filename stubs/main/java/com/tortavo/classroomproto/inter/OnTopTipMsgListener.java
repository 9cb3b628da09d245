package com.tortavo.classroomproto.inter;

/** Stand-in part of the maker's room protocol SDK (classroomproto): the pinned top tip. */
public interface OnTopTipMsgListener {
    void TopTipMsgBC(long messageId, String jsonMsg);

    void TopTipMsgDel(long messageId);
}
