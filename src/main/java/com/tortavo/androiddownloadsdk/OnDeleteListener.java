package com.tortavo.androiddownloadsdk;

/**
 * Result of deleting a download (its folder and stored maps).
 */
public interface OnDeleteListener {
    void success(String id, Object exParams);

    void error(String id, Object exParams, int errorCode, String msg);
}
