/*
 * Told by FileUtils.deleteDir whether the folder is gone afterwards.
 */
package com.tortavo.androiddownloadsdk.utils;

public interface FileDeleteListener {
    void onDeleteSuccess();

    void onDeleteFailed();
}
