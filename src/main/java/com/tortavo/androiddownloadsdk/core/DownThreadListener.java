package com.tortavo.androiddownloadsdk.core;

/**
 * Events of one file's download (DownLoadUtil to DownLoadManager). Sizes are in bytes of that file.
 */
public interface DownThreadListener {
    /** The offset the download (re)starts from. */
    void onStartSize(long startSize);

    void onProgress(long progress);

    void onPause();

    void onCancel();

    void onFinished(String url, long filesize);

    void onError(String id, Exception e, int errorCode);
}
