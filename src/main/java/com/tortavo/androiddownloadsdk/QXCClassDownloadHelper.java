/*
 * Runs one id's download into path plus id and turns DownLoadManager events into
 * QXCDownLoadListener calls that carry exParams. On first use startDownLoad asks
 * ApiUtils.recordquery for the URL list and total size, then start builds a DownLoadManager once
 * and reuses it on later calls. Progress from the manager is cached and only passed on at each
 * rate tick. Deletion removes the directory and the id's "-mediajson" and "-mediamap" preferences.
 * The async form pauses a running download first and lets the pause callback delete. The sync form
 * pauses, then polls until the download stops.
 */
package com.tortavo.androiddownloadsdk;

import android.content.Context;

import com.tortavo.androiddownloadsdk.api.ApiUtils;
import com.tortavo.androiddownloadsdk.core.DownloadListner;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;
import com.tortavo.androiddownloadsdk.logmodule.ErrorCode;
import com.tortavo.androiddownloadsdk.utils.FileDeleteListener;
import com.tortavo.androiddownloadsdk.utils.FileUtils;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QXCClassDownloadHelper {

    private final String id;
    private final Context context;
    private final String token;
    private final String path;
    private List<String> resList;
    /**
     * Last running total from the manager; it is published with each rate tick and set to size on
     * finish.
     */
    private long progressSize = 0;
    private DownLoadManager downLoadManager;
    /**
     * Non-null means an async delete is pending, so the next pause callback deletes the files.
     */
    private OnDeleteListener onDeleteListener;
    private DownloadListner downloadListner;
    private final QXCDownLoadListener qxcDownLoadListener;
    /**
     * Total size from recordquery, reported as the expected size in progress and finish callbacks.
     */
    private long size;
    private Object exParams = null;
    private float progressInterval = 1.0f;

    public QXCClassDownloadHelper(String id, String token, String path, float progressInterval, Context context, QXCDownLoadListener qxcDownLoadListener) {
        this(id, token, path, progressInterval, context, qxcDownLoadListener, null);
    }

    /**
     * qxcDownLoadListener 和回调都为子线程。ui更新请在对应回调中放到主线程中执行。
     *
     * @param id
     * @param token
     * @param path
     * @param context
     * @param qxcDownLoadListener
     * @param exParams
     */
    public QXCClassDownloadHelper(String id, String token, String path, float progressInterval, Context context, QXCDownLoadListener qxcDownLoadListener, Object exParams) {
        this.token = token;
        // Normalized with a trailing separator, so path + id always names a child directory.
        this.path = FileUtils.addLastSeparator(path);
        this.context = context;
        this.qxcDownLoadListener = qxcDownLoadListener;
        this.exParams = exParams;
        // A blank or all-space id falls back to the id parsed from the token.
        if (id == null || id.trim().equals("")) {
            this.id = TokenParse.getLiveId(token);
        } else {
            this.id = id;
        }
        this.progressInterval = progressInterval;
    }

    public void startDownLoad() {
        KLog.d("downloadtest-- startDownLoad");
        // The server is queried only while no URL list is held; later calls reuse the list and
        // size.
        if (resList == null || resList.size() == 0) {
            ApiUtils.recordquery(token, id, new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object res) {
                    KLog.d("downloadtest-- recordquery onSuccess");
                    Map<String, Object> result = (Map<String, Object>) res;
                    resList = (List<String>) result.get("urlList");
                    // The response is cast unchecked, so a missing or non-Long "size" throws here
                    // and start is never reached.
                    size = (long) result.get("size");
                    start();
                }

                @Override
                public void onError(int errorCode, String errorStr) {
                    if (qxcDownLoadListener != null) {
                        // Query failures are wrapped in an Exception holding the server's error
                        // text.
                        qxcDownLoadListener.onError(id, exParams, errorCode, new Exception(errorStr));
                    }
                }
            });
        } else {
            start();
        }
    }

    private void start() {
        KLog.d("downloadtest-- start");
        if (downLoadManager != null) {
            // Pausing an existing manager first stops a running file before startDownload is
            // called again.
            downLoadManager.pause();
        }
        // The listener must exist before the builder runs, since the manager keeps the instance it
        // receives.
        initEvent();
        if (downLoadManager == null) {
            // The manager is built only once, so a list or size changed after the first build is
            // not seen.
            downLoadManager = new DownloadDataBuilder().with(context).filePath(path + id).id(id).urlList(resList).fileSize(size).intervalSec(progressInterval).addDownListener(downloadListner).token(token).build();
        }
        downLoadManager.startDownload();

        // This runs after startDownload, so with an empty URL list the caller sees onFinished
        // before onStart.
        if (downloadListner != null) {
            downloadListner.onStart(id);
        }
    }


    public void pauseDownLoad() {
        // downloadListner is set just before the manager is first built in start, so it marks that
        // start has run.
        if (downloadListner != null) {
            downLoadManager.pause();

        }
    }

    private void initEvent() {
        // The listener is created once and kept, so the manager and later starts share the same
        // instance.
        if(downloadListner != null){
            return;
        }
        downloadListner = new DownloadListner() {

            @Override
            public void onProgress(String id, long downSize) {
                progressSize = downSize;
            }


            @Override
            public void onPause(String id) {
                if (qxcDownLoadListener != null) {
                    qxcDownLoadListener.onPause(id, exParams);
                }

                // A delete requested while downloading waits for this pause and then runs here.
                if (onDeleteListener != null) {
                    realDeleteDownLoad();
                }
            }

            @Override
            public void onCancel(String id) {
                if (qxcDownLoadListener != null) {
                    // A cancel is reported to the caller as a pause.
                    qxcDownLoadListener.onPause(id, exParams);
                }
            }

            @Override
            public void onError(String id, Exception e, int errorCode) {
                if (qxcDownLoadListener != null) {
                    qxcDownLoadListener.onError(id, exParams, errorCode, e);
                }
            }

            @Override
            public void onFinished(String id) {
                // Finishing forces progress to the full size even if the last progress tick was
                // lower.
                progressSize = size;
                if (qxcDownLoadListener != null) {
                    qxcDownLoadListener.onFinished(id, exParams, size);
                }
            }

            @Override
            public void onDownloadRate(String id, long rate) {
                if (qxcDownLoadListener != null) {
                    qxcDownLoadListener.onProgress(id, exParams, size, progressSize, rate);
                }
            }

            @Override
            public void onGetDownLoadKey(OnGetDownloadKey onGetDownloadKey) {
                // No key parameters are added, so each URL is used as given.
                onGetDownloadKey.OnGetDownloadKeyResult(new HashMap<String, String>());
            }

            @Override
            public void onStart(String id) {
                if (qxcDownLoadListener != null) {
                    qxcDownLoadListener.onStart(id, exParams);
                }
            }
        };
    }

    /**
     * 同步删除，直接返回删除结果。
     *
     * @return
     */
    public int deleteDownLoadSync() {
        // Clearing the pending listener stops the pause started here from also deleting through
        // the callback.
        onDeleteListener = null;
        int res;
        try {
            if (downLoadManager != null && downLoadManager.isDowning()) {
                downLoadManager.pause();
                // Polls every 100 ms, with no time limit, until the manager reports it is no
                // longer downloading.
                while (true) {
                    Thread.sleep(100);
                    if (!downLoadManager.isDowning()) {
                        break;
                    }
                }
                res = realDeleteDownLoadSync();
            } else {
                res = realDeleteDownLoadSync();
            }
        } catch (Exception e) {
            // An Exception returns -1 and keeps the preferences. Any other Throwable clears them
            // and returns -1.
            return -1;
        } catch (Throwable e) {
            XYPreference.removeAppProfile(id + "-mediajson");
            XYPreference.removeAppProfile(id + "-mediamap");
            return -1;
        }
        // Only a result of 1 clears the stored preferences; other codes leave them for a later
        // attempt.
        if (res == 1) {
            XYPreference.removeAppProfile(id + "-mediajson");
            XYPreference.removeAppProfile(id + "-mediamap");
        }
        return res;
    }

    private int realDeleteDownLoadSync() {
        return FileUtils.deleteDir(FileUtils.addLastSeparator(path) + id, null);
    }

    /**
     * 下载完成后对下载的文件进行删除,删除失败会回调
     * 注意。如果下载还在执行请执行暂停再删除。暂停在暂停回调中会删除。
     */
    public void deleteDownLoad(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
        if (downLoadManager != null && downLoadManager.isDowning()) {           //如果下载未终结就会先暂停再删除。删除是会暂停回调
            downLoadManager.pause();
        } else {
            realDeleteDownLoad();
        }

    }

    private void realDeleteDownLoad() {
        // The deletion runs on the shared executor, and the outcome arrives on that worker thread.
        ExecutorServiceHelper.instance.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDir(FileUtils.addLastSeparator(path) + id, new FileDeleteListener() {
                    @Override
                    public void onDeleteSuccess() {
                        // If the listener has already been cleared, the files are deleted but the
                        // preferences are kept.
                        if (onDeleteListener != null) {
                            XYPreference.removeAppProfile(id + "-mediajson");
                            XYPreference.removeAppProfile(id + "-mediamap");
                            onDeleteListener.success(id, exParams);
                            // Clearing the listener after it is called means each request reports
                            // one outcome only.
                            onDeleteListener = null;
                        }
                    }

                    @Override
                    public void onDeleteFailed() {
                        if (onDeleteListener != null) {
                            onDeleteListener.error(id, exParams, ErrorCode.DELTET_FILE_ERROR, "删除失败");
                            onDeleteListener = null;
                        }
                    }
                });
            }
        });
    }


}
