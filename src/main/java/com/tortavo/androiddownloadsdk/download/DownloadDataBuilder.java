/*
 * Collects download settings through chained setters that each return the builder, then build()
 * passes the builder itself to the DownLoadManager constructor. No value is checked here: unset
 * fields stay null or 0, except intervalSec, which defaults to 1.
 */
package com.tortavo.androiddownloadsdk.download;

import android.content.Context;

import com.tortavo.androiddownloadsdk.DownLoadManager;
import com.tortavo.androiddownloadsdk.core.DownloadListner;

import java.util.List;

public class DownloadDataBuilder {

    public String id;

    public List<String> urlList;

    public Context context;

    public String filePath;

    public long fileSize;

    public DownloadListner downloadListner;

    public String token;

    public float intervalSec=1f;

    public DownloadDataBuilder with(Context context){
        this.context=context;
        return this;
    }

    public DownloadDataBuilder id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Accepts a raw List and stores it in the List<String> field without checking element types,
     * so non-string elements pass through unnoticed.
     */
    public DownloadDataBuilder urlList(List urlList) {
        this.urlList = urlList;
        return this;
    }

    public DownloadDataBuilder filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public DownloadDataBuilder fileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public DownloadDataBuilder intervalSec(float intervalSec) {
        this.intervalSec = intervalSec;
        return this;
    }

    public DownloadDataBuilder addDownListener(DownloadListner downloadListner) {
        this.downloadListner = downloadListner;
        return this;
    }

    public DownloadDataBuilder token(String token) {
        this.token = token;
        return this;
    }


    public DownLoadManager build() {
        return new DownLoadManager(this);
    }


}
