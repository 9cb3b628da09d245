package com.tortavo.classroomproto.inter;

/** Stand-in part of the maker's room protocol SDK (classroomproto): a user's media is stopped by the debug device. */
public interface OnBigClassDebugDeviceStopMediaListener {
    void onStopMedia(long userProxyId);
}
