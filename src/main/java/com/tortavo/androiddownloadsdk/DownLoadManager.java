/*
 * Downloads a queue of URLs one after another into one directory and reports a running total to a
 * DownloadListner. startDownload resumes the URL held in currentDowningUrl, or else takes the next
 * one from the queue. It asks the listener for key parameters, appends them to the URL and hands
 * it to a new DownLoadUtil. That util's finish callback adds the file's size to totalProgress and
 * calls startDownload again, so the queue drains through callbacks. When the queue is empty and no
 * URL is current, it reports onFinished and stops the rate meter and ReportPro.
 */
package com.tortavo.androiddownloadsdk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tortavo.androiddownloadsdk.core.DownThreadListener;
import com.tortavo.androiddownloadsdk.core.DownloadListner;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownLoadUtil;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;
import com.tortavo.androiddownloadsdk.utils.DownLoadRate;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DownLoadManager {

    private DownLoadUtil downLoadUtil;
    private LinkedList<String> urlList;
    private QXCPauseForDelListener pauseForDelListener;
    /**
     * Sum of the sizes of files already finished, added to each per-file progress value; after a
     * 500-byte file, 200 bytes into the next reports 700.
     */
    private long totalProgress = 0;
    private long fileTotalSize;
    private DownloadListner downloadListner;
    /**
     * Empty when no file is in flight; while non-empty, startDownload resumes this URL instead of
     * taking a new one from the queue.
     */
    private String currentDowningUrl = "";
    private String fileDownToPath;
    private String id;

    private DownLoadRate downLoadRate;

    private ReportPro reportPro;

    /**
     * Passed to every DownLoadUtil this manager creates, so the same map is kept from one file to
     * the next.
     */
    private Map<String, Long> lengthMap;

    public DownLoadManager(DownloadDataBuilder builder) {
        this.fileDownToPath = builder.filePath;
        this.urlList = new LinkedList<>();
        // Copied in order so that polling from the front never changes the builder's list.
        for (int i = 0; i < builder.urlList.size(); i++) {
            this.urlList.addLast(builder.urlList.get(i));
        }
        this.id = builder.id;
        this.fileTotalSize = builder.fileSize;
        this.downloadListner = builder.downloadListner;
        this.lengthMap = new HashMap<>();
        initDownLoadRate(builder);

        reportPro = new ReportPro(builder.context, builder.token);
    }

    private void initDownLoadRate(DownloadDataBuilder builder) {
        downLoadRate = new DownLoadRate(builder.context, new DownLoadRate.DownLoadRateListener() {
            @Override
            public void onDownRate(long rate) {
                if (downloadListner != null) {
                    downloadListner.onDownloadRate(id, rate);
                }
            }
        });
        downLoadRate.setIntervalTime(builder.intervalSec);
        // Measuring starts at construction; startDownload starts it again after a pause or cancel
        // has stopped it.
        downLoadRate.startMeasureRate(0);
    }

    public void startDownload() {
        // Key parameters arrive only through the listener, so without one nothing can start.
        if (downloadListner == null) {
            return;
        }

        if (downLoadUtil != null) {
            // A call while a file is still transferring is ignored, so one DownLoadUtil runs at a
            // time.
            if (downLoadUtil.isDownloading()) {
                return;
            }
        }

        // The end state is an empty queue with no file in flight, reached when the last file's
        // onFinished calls back in here.
        if (urlList != null && urlList.size() == 0 && TextUtils.isEmpty(currentDowningUrl)) {
            downloadListner.onFinished(id);
            if (downLoadRate != null) {
                downLoadRate.stop();
            }
            reportPro.reportForStop();
            return;
        }

        downLoadRate.startMeasureRate(0);

        if ((urlList != null && urlList.size() != 0) || !TextUtils.isEmpty(currentDowningUrl)) {
            String url = currentDowningUrl;

            if (TextUtils.isEmpty(url)) {
                url = urlList.pollFirst();
            }

            final String fileName = getFileName(id, url);

            String finalUrl = url;
            /**通过回调做的获取到下载key的事件*/


            downloadListner.onGetDownLoadKey(new OnGetDownloadKey() {
                @Override
                public void OnGetDownloadKeyResult(Map<String, String> params) {
                    KLog.d("downloadtest-- OnGetDownloadKeyResult");
                    if (params != null) {
                        StringBuilder sb = new StringBuilder();
                        int i = 0;
                        int size = params.size();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            i++;
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (i < size) {
                                sb.append(key + "=" + value + "&");
                            } else {
                                sb.append(key + "=" + value);
                            }
                        }

                        currentDowningUrl = finalUrl+sb.toString();
                        downLoadUtilStart(finalUrl+sb.toString(), fileName);
                        reportPro.start();
                    }
                }
            });

        }

    }

    private void downLoadUtilStart(String url, String fileName) {
        // A fresh util per file; its callbacks send results back through this manager.
        downLoadUtil = new DownLoadUtil(url, id, fileName, fileDownToPath, lengthMap, new DownThreadListener() {
            @Override
            public void onStartSize(long startSize) {
                reportPro.setStartSize(startSize);
            }

            @Override
            public void onProgress(long progress) {
                // The util reports progress within its own file, so the bytes of finished files
                // are added first.
                downLoadRate.setFileSizePerSec(totalProgress + progress);
                reportPro.setDownSize(totalProgress + progress);
                downloadListner.onProgress(id, totalProgress + progress);
            }

            @Override
            public void onPause() {
                downloadListner.onPause(id);
                reportPro.reportForStop();
            }

            @Override
            public void onCancel() {
                downloadListner.onCancel(id);
                reportPro.reportForStop();
            }

            @Override
            public void onFinished(String url, long filesize) {
                if (currentDowningUrl.equals(url)) {
                    currentDowningUrl = "";
                }
                // Adding the finished size before recursing keeps later progress values
                // cumulative.
                totalProgress = totalProgress + filesize;
                startDownload();
            }

            @Override
            public void onError(String id, Exception e, int errorCode) {
                // currentDowningUrl stays set here, so the next startDownload retries the same
                // URL.
                downloadListner.onError(id, e, errorCode);
                downLoadRate.stop();
                reportPro.reportForStop();
            }
        });
        downLoadUtil.start();
    }

    /**
     * The rate stops here (and in cancel), and startDownload restarts it.
     */
    public void pause() {
        if (downLoadUtil != null) {
            downLoadUtil.pause();
        }
        if (downLoadRate != null) {
            downLoadRate.stop();
        }
    }

    public boolean isDowning() {
        return downLoadUtil != null && downLoadUtil.isDownloading();
    }

    /**
     * downLoadUtil is used without a check, so this must only follow a file having been started.
     */
    public void cancel() {
        downLoadUtil.cancel();
        if (downLoadRate != null) {
            downLoadRate.stop();
        }
    }

    private String getFileName(String url) {
        // Text after the last '/', so "h/x/v.mp4" gives "v.mp4"; with no slash lastIndexOf is -1
        // and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 通过mediamap（已下载好的文件对应的map）map获取已下载链接对应的下载文件名
     *
     * @param id
     * @param url
     */
    private String getFileName(String id, String url) {
        String mapstring = XYPreference.getCustomAppProfile(id + "-mediamap");
        Map<String, String> res = (Map<String, String>) JSON.parse(mapstring);
        // Null when the URL has no entry in the stored map.
        return res.get(url);
    }
}
