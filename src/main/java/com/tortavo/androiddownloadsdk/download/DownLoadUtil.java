/*
 * Downloads one file into a ".tmp" file, resuming from a byte offset saved in a per-block cache
 * file, and on completion renames and encrypts it. start() takes the total length from lengthMap
 * or asks HttpUtil for it; doLengthResponse then preallocates the temp file and splits it into
 * THREAD_COUNT blocks, each fetched through downloadFile and DownloadFileByRange. The HTTP
 * callbacks write bytes and offsets and post messages to this Handler, and handleMessage turns
 * them into progress, finish, pause and cancel calls on DownThreadListener. The volatile pause,
 * cancel and isDownloading flags connect pause() and cancel() with the copy loop, and resetStutus
 * clears them after every end state.
 */
package com.tortavo.androiddownloadsdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tortavo.androiddownloadsdk.core.DownThreadListener;
import com.tortavo.androiddownloadsdk.logmodule.ErrorCode;
import com.tortavo.androiddownloadsdk.utils.FileUtils;
import com.tortavo.androiddownloadsdk.utils.HttpUtil;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.EncryMediaUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The no-argument Handler constructor binds to the Looper of the constructing thread, so
 * handleMessage runs there and listener calls from it arrive on that thread.
 */
public class DownLoadUtil extends Handler {

    private static final String TAG = "DownloadTask";
    /**
     * 进度
     */
    private static final int MSG_PROGRESS = 1;
    /**
     * 下载完成
     */
    private static final int MSG_FINISH = 2;

    /**
     * 暂停
     */
    private static final int MSG_PAUSE = 3;

    /**
     * 取消
     */
    private static final int MSG_CANCEL = 4;

    /**
     * 线程数量
     **/
    private final int THREAD_COUNT = 1;
    /**
     * Total length from lengthMap or the server; -1 when the server gave none, which is what
     * OkHttp's contentLength reports for an unknown length.
     */
    private long mFileLength;

    //下载单个文件重新尝试的次数
    private final int REDOWN_COUNT = 3;
    /**
     * Retry counter for failed range requests, shared by every block. Each failure increments it;
     * with REDOWN_COUNT 3 the counts 1, 2 and 3 schedule a retry one second later and 4 reports
     * onError, so a block gets four attempts in total.
     */
    private int down_index = 0;

    /**
     * 每段已下载的长度
     */
    private long[] mProgress;
    /**
     * 保存进度的文件
     */
    private File[] mCacheFiles;
    /**
     * 临时文件
     */
    private File mTmpFile;
    /**
     * Main-looper Handler used only to delay retries, so every retried range request is started
     * from the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 暂停下载
     */
    private volatile boolean pause;
    /**
     * 是否已取消
     */
    private volatile boolean cancel;
    /**
     * 下载文件的url
     */
    private String fileUrl;
    /**
     * 文件的名字
     */
    private String fileName;
    private String fileDownToPath;
    private DownThreadListener downThreadListener;
    private HttpUtil mHttpUtil;
    private volatile boolean isDownloading = false;

    private String id;
    /**
     * Caller-supplied map from fileName to total length; start() reads it and stores a length
     * fetched from the server into it.
     */
    Map<String, Long> lengthMap;

    /**
     * Allocates the per-block arrays with THREAD_COUNT slots; no file or network work happens
     * until start().
     */
    public DownLoadUtil(String fileUrl, String id, String fileName, String fileDownToPath, Map<String, Long> lengthMap, DownThreadListener downThreadListener) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileDownToPath = fileDownToPath;
        this.downThreadListener = downThreadListener;
        mProgress = new long[THREAD_COUNT];
        mCacheFiles = new File[THREAD_COUNT];
        this.id = id;
        this.lengthMap = lengthMap;
        mHttpUtil = HttpUtil.getInstance();
    }

    /**
     * Synchronized so two callers cannot both pass the isDownloading check. The completed-file
     * check comes first and does not set isDownloading, and it applies only when a listener is
     * set.
     */
    public synchronized void start() {
        pause = false;

        //如果已下载，就直接返回
        File completed = new File(fileDownToPath, fileName);
        if (completed.exists() && downThreadListener != null) {
            downThreadListener.onFinished(fileUrl, completed.length());
            return;
        }
        Log.e(TAG, "start: " + isDownloading + "\t" + fileUrl);
        if (isDownloading) {
            return;
        } else {
            isDownloading = true;
        }
        // A cached positive length skips the length request; a cached 0 or negative value triggers
        // a new request.
        if (lengthMap.get(fileName) != null && lengthMap.get(fileName) > 0) {
            doLengthResponse(lengthMap.get(fileName));
        } else {
            //获取文件总长度
            try {
                mHttpUtil.getContentLength(fileUrl, new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Each error path calls resetStutus, which clears isDownloading so that
                        // start() can be called again.
                        downThreadListener.onError(id, e, 1001);
                        Log.e(TAG, "start:Exception " + e.getMessage() + "\n" + fileUrl);
                        resetStutus();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.e(TAG, "start: " + response.code() + "\t isDownloading:" + isDownloading + "\t" + fileUrl);
                        // A non-200 reply, such as 404, is reported as an error and clears the state.
                        if (response.code() != 200) {
                            close(response.body());
                            downThreadListener.onError(id, new IOException("HTTP " + response.code()), 1001);
                            resetStutus();
                            return;
                        }
                        // The length is cached before doLengthResponse, so a later start() for the
                        // same fileName, for instance after a pause, skips the request; an unknown
                        // length is stored as -1 and, not being positive, is requested again next
                        // time.
                        lengthMap.put(fileName, (response.body().contentLength()));
                        close(response.body());
                        doLengthResponse(lengthMap.get(fileName));
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                downThreadListener.onError(id, e, ErrorCode.FILE_DOWN_IOERROR);
                resetStutus();
            }
        }
    }

    /**
     * Runs on the thread that called start() when the length was cached, otherwise inside the
     * length callback.
     */
    private void doLengthResponse(long contentLength) {
        KLog.d("downloadtest-- doLengthResponse");

        //文件的总长度
        mFileLength = contentLength;
        // The temp file sits beside the final file as fileName + ".tmp"; missing parent
        // directories are created first.
        mTmpFile = new File(fileDownToPath, fileName + ".tmp");
        int threadCount = THREAD_COUNT;
        if (!mTmpFile.getParentFile().exists()) {
            mTmpFile.getParentFile().mkdirs();
        }
        //打开文件
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(mTmpFile, "rw");
        } catch (FileNotFoundException e) {
            downThreadListener.onError(id, e, ErrorCode.FILE_DOWN_IOERROR);
            e.printStackTrace();
            resetStutus();
            return;
        }

        //仅仅是为了创建同样大小的文件，为了后面填充空字节
        // An unknown length (-1) is not preallocated.
        try {
            if (mFileLength >= 0) {
                raf.setLength(mFileLength);
            }
        } catch (IOException e) {
            // Any IOException from setLength is reported with NOT_ENOUGH_SPACE, whatever its real
            // cause.
            downThreadListener.onError(id, e, ErrorCode.NOT_ENOUGH_SPACE);
            e.printStackTrace();
            resetStutus();
            return;
        } finally {
            close(raf);
        }
        // For 1000 bytes and 3 blocks, range is 333 and the blocks are 0..332, 333..665 and
        // 666..999. The last block absorbs the remainder. With THREAD_COUNT 1 there is a single
        // block 0..999, and with an unknown length (-1) its end is -2: the request runs to the end.
        long range = mFileLength / threadCount;
        for (int i = 0; i < threadCount; i++) {
            long startIndex = i * range;
            long endIndex = (i + 1) * range - 1;
            if (i == threadCount - 1) {
                // 最后一块的结束位置就是文件末尾
                endIndex = mFileLength - 1;
            }
            //开始下载
            try {
                // downloadFile throws FileNotFoundException when the block's cache file cannot be
                // opened.
                downloadFile(startIndex, endIndex, i);
            } catch (FileNotFoundException e) {
                downThreadListener.onError(id, e, ErrorCode.FILE_DOWN_IOERROR);
                e.printStackTrace();
                resetStutus();
            }
        }
    }

    /**
     * 下载
     *
     * @param startIndex
     * @param endIndex
     * @param threadIndex
     */
    private void downloadFile(long startIndex, long endIndex, int threadIndex) throws FileNotFoundException {
        KLog.d("downloadtest-- downloadFile");
        // Per-block cache file, such as "thread0_" + fileName + ".cache", holding the next byte
        // offset to fetch as decimal text.
        File file = new File(fileDownToPath, "thread" + threadIndex + "_" + fileName + ".cache");
        mCacheFiles[threadIndex] = file;
        // Mode "rwd" creates the file if it is absent, so exists() is true afterwards. A new file
        // reads null, parseLong throws, and savedIndex stays at startIndex.
        RandomAccessFile raffile = new RandomAccessFile(file, "rwd");
        long savedIndex = startIndex;
        if (file.exists()) {
            String startIndexStr = null;
            try {
                // readLine returns the text up to the end of the line or file, which here is the
                // whole offset written by the copy loop.
                startIndexStr = raffile.readLine();
            } catch (IOException e) {
                downThreadListener.onError(id, e, ErrorCode.FILE_DOWN_IOERROR);
                e.printStackTrace();
            }
            try {
                savedIndex = Long.parseLong(startIndexStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Reports the resume offset to the listener: 0 for a fresh start, or for example 8192 when
        // a previous run stopped after two 4096-byte buffers.
        downThreadListener.onStartSize(savedIndex);

        DownloadFileByRange(savedIndex, startIndex, endIndex, threadIndex, raffile, file);
    }

    /**
     * finalStartIndex is the resume offset, used both for the range request and as the seek
     * position in the temp file; startIndex is the block's start, used only to compute progress;
     * endIndex bounds the request.
     */
    private void DownloadFileByRange(final long finalStartIndex, final long startIndex, final long endIndex, final int threadId, final RandomAccessFile cacheAccessFile, final File cacheFile) {
        try {
            //开始下载的地方
            if (pause) {
                //暂停下载
                close(cacheAccessFile);
                sendEmptyMessage(MSG_PAUSE);
                return;
            }
            KLog.d("downloadtest-- DownloadFileByRange");
            mHttpUtil.downloadFileByRange(fileUrl, finalStartIndex, endIndex, new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    down_index++;
                    if (down_index <= REDOWN_COUNT) {
                        // A retry repeats the same request with the same arguments and the same
                        // open cache file.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DownloadFileByRange(finalStartIndex, startIndex, endIndex, threadId, cacheAccessFile, cacheFile);
                            }
                        }, 1000);
                    } else {
                        close(cacheAccessFile);
                        downThreadListener.onError(id, e, 0);
                        resetStutus();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only 206 Partial Content is accepted. A 200 would carry the body from byte
                    // 0, which would be written at the resume offset. It is dropped and reported
                    // as an error.
                    if (response.code() != 206) {
                        close(cacheAccessFile, response.body());
                        downThreadListener.onError(id, new IOException("HTTP " + response.code()), 1001);
                        resetStutus();
                        return;
                    }

                    KLog.d("downloadtest-- onResponse");
                    InputStream is = null;
                    RandomAccessFile tmpAccessFile = null;
                    try {
                        // A successful response resets the shared counter, so the retry budget
                        // counts only consecutive failures.
                        down_index = 0;
                        is = response.body().byteStream();
                        // The temp file is reopened for each response; mode "rw" does not
                        // truncate, so bytes written by earlier runs stay in place.
                        tmpAccessFile = new RandomAccessFile(mTmpFile, "rw");
                        //错位
                        tmpAccessFile.seek(finalStartIndex);
                        byte[] buffer = new byte[1024 << 2];
                        int length = -1;
                        long total = 0;
                        while ((length = is.read(buffer)) > 0) {
                            // Cancel is checked before pause, so when both are set the download is
                            // cancelled; cancel deletes the cache file, so a later start() begins
                            // again at startIndex.
                            if (cancel) {
                                close(tmpAccessFile, cacheAccessFile, is, response.body());
                                cleanFile(cacheFile);
                                sendEmptyMessage(MSG_CANCEL);
                                return;
                            } else if (pause) {
                                close(tmpAccessFile, cacheAccessFile, is, response.body());
                                sendEmptyMessage(MSG_PAUSE);
                                return;
                            }
                            tmpAccessFile.write(buffer, 0, length);
                            total += length;
                            //写入断点
                            long threadProgressIndex = finalStartIndex + total;
                            // Offsets only grow while the cache file lives, so each rewrite at
                            // position 0 is at least as long as the previous one and leaves no
                            // stale digits behind.
                            cacheAccessFile.seek(0);
                            cacheAccessFile.write((threadProgressIndex + "").getBytes("UTF-8"));
                            // Progress counts bytes from the block start, so bytes from earlier
                            // runs are included.
                            mProgress[threadId] = threadProgressIndex - startIndex;
                            //刷新进度
                            sendEmptyMessage(MSG_PROGRESS);
                        }
                        close(tmpAccessFile, cacheAccessFile, is, response.body());
                        //下载成功
                        cleanFile(cacheFile);
                        sendEmptyMessage(MSG_FINISH);
                    } catch (Exception e) {
                        close(tmpAccessFile, cacheAccessFile, is, response.body());
                        downThreadListener.onError(id, e, ErrorCode.FILE_DOWN_IOERROR);
                        resetStutus();
                    }
                }
            });
        } catch (IOException e) {
            down_index++;
            if (down_index <= REDOWN_COUNT) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DownloadFileByRange(finalStartIndex, startIndex, endIndex, threadId, cacheAccessFile, cacheFile);
                    }
                }, 1000);
            } else {
                close(cacheAccessFile);
                downThreadListener.onError(id, e, 1001);
                resetStutus();
            }
            e.printStackTrace();
        }
    }

    /**
     * 下载状态
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        // With no listener every message is dropped, including MSG_FINISH, so the temp file is
        // then never renamed.
        if (downThreadListener == null) {
            return;
        }
        switch (msg.what) {
            case MSG_PROGRESS:
                //进度
                long completeSize = 0;
                // Sums the bytes of all blocks; with one block this is that block's count since
                // its start.
                for (long length : mProgress) {
                    completeSize += length;
                }
                downThreadListener.onProgress(completeSize);
                break;
            case MSG_FINISH:
                //下载完成
                if (confirmStatus(childFinshCount)) {
                    return;
                }
                // The size is measured on the temp file before it is renamed.
                long totalMediaSize = FileUtils.getFileSize(mTmpFile);
                String name = EncryMediaUtils.getFileNameNoEx(fileName);
                // The temp file is renamed to the name EncryMediaUtils.getFileNameNoEx returns for
                // fileName, and EncryMediaUtils.encrypt is then run on that path.
                mTmpFile.renameTo(new File(fileDownToPath, name));
                EncryMediaUtils.encrypt(FileUtils.addLastSeparator(fileDownToPath) + name);
                resetStutus();
                downThreadListener.onFinished(fileUrl, totalMediaSize);
                break;
            case MSG_PAUSE:
                if (confirmStatus(childPauseCount)) {
                    return;
                }
                resetStutus();
                downThreadListener.onPause();
                break;
            case MSG_CANCEL:
                if (confirmStatus(childCanleCount)) {
                    return;
                }
                //重置标记
                resetStutus();
                // A fresh array makes the next progress report after a restart start again from
                // zero.
                mProgress = new long[THREAD_COUNT];
                downThreadListener.onCancel();
                break;
        }
    }

    /**
     * Closes each non-null item in order; an IOException ends the loop and is only printed. The
     * finally block nulls the slots of the varargs array only, not the callers' variables.
     */
    private void close(Closeable... closeables) {
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < closeables.length; i++) {
                closeables[i] = null;
            }
        }
    }

    private void cleanFile(File... files) {
        for (File file : files) {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Only sets the flag; the copy loop or the next DownloadFileByRange call sees it, posts
     * MSG_PAUSE and keeps the cache file's offset for the next start().
     */
    public void pause() {
        pause = true;
    }

    /**
     * Deletes the temp file at once. While a download runs, the copy loop finishes the cancel by
     * deleting the cache file and posting MSG_CANCEL; otherwise the cache files are deleted here
     * and onCancel is called directly, with no message.
     */
    public void cancel() {
        cancel = true;
        //删除临时文件
        cleanFile(mTmpFile);
        //没有在下载...直接清除所有的记录
        if (!isDownloading && downThreadListener != null) {
            cleanFile(mCacheFiles);
            resetStutus();
            downThreadListener.onCancel();
        }
    }

    /**
     * Returns every flag to the idle state after any end, and resets down_index so a new start()
     * gets a full retry budget.
     */
    private void resetStutus() {
        pause = false;
        cancel = false;
        isDownloading = false;
        down_index = 0;
    }

    /**
     * These counters are never reset; they only grow with each message handled.
     */
    private AtomicInteger childCanleCount = new AtomicInteger(0);
    private AtomicInteger childPauseCount = new AtomicInteger(0);
    private AtomicInteger childFinshCount = new AtomicInteger(0);

    private boolean confirmStatus(AtomicInteger childCount) {
        int count = childCount.incrementAndGet();
        return count % THREAD_COUNT != 0;
    }


    /**
     * True from the moment start() passes its guard until an end state calls resetStutus.
     */
    public boolean isDownloading() {
        return isDownloading;
    }
}
