package com.tortavo.androiddownloadsdk.core;

/**
 * Events of a whole download (DownLoadManager to QXCClassDownloadHelper). downSize is the total
 * across files.
 */
public interface DownloadListner {
    void onStart(String id);

    void onProgress(String id, long downSize);

    void onDownloadRate(String id, long rate);

    void onPause(String id);

    void onCancel(String id);

    void onFinished(String id);

    void onError(String id, Exception e, int errorCode);

    /** Asks for the parameters appended to the next file's URL; the download waits for the result. */
    void onGetDownLoadKey(OnGetDownloadKey onGetDownloadKey);
}
