package com.tortavo.androiddownloadsdk;

/**
 * Events of one class download, each with the id and the caller's exParams.
 */
public interface QXCDownLoadListener {
    void onStart(String id, Object exParams);

    /** totalSize and downSize in bytes, rate in bytes per second. */
    void onProgress(String id, Object exParams, long totalSize, long downSize, long rate);

    void onPause(String id, Object exParams);

    void onFinished(String id, Object exParams, long size);

    void onError(String id, Object exParams, int errorCode, Exception e);
}
