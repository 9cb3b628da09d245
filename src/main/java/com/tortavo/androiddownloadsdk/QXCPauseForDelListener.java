package com.tortavo.androiddownloadsdk;

/**
 * Type of DownLoadManager's pauseForDelListener field; nothing is called on it.
 */
public interface QXCPauseForDelListener {
}
