/*
 * Delivers the URL parameters that onGetDownLoadKey asked a DownloadListner for.
 */
package com.tortavo.androiddownloadsdk.core;

import java.util.Map;

public interface OnGetDownloadKey {
    void OnGetDownloadKeyResult(Map<String, String> params);
}
