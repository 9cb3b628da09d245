/*
 * Deletes a download's directory, path plus id, without any helper instance and without pausing a
 * running download. An empty id falls back to the id parsed from the token. The sync method
 * returns deleteDir's code and clears the "-mediajson" and "-mediamap" preferences only when that
 * code is 1. The async method runs deleteDir on the shared executor and reports through the
 * builder's OnDeleteListener.
 */
package com.tortavo.androiddownloadsdk;

import com.tortavo.androiddownloadsdk.logmodule.ErrorCode;
import com.tortavo.androiddownloadsdk.utils.FileDeleteListener;
import com.tortavo.androiddownloadsdk.utils.FileUtils;
import com.tortavo.classcommonlib.utils.StringUtils;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

public class QXCDeleteDownloadHepler {
    public static int deleteDownLoadSync(QXCDeleterDownLoaderBuilder builder) {
        String id = builder.getId();
        String token = builder.getToken();
        String path = builder.getPath();
        if (StringUtils.isEmpty(id)) {          //如果id为空则直接用token解析出来的。
            id = TokenParse.getLiveId(token);
        }
        // A null listener is passed because the result is read from the return value instead.
        int res = FileUtils.deleteDir(FileUtils.addLastSeparator(path) + id, null);
        if (res == 1) {
            XYPreference.removeAppProfile(id + "-mediajson");
            XYPreference.removeAppProfile(id + "-mediamap");
        }
        return res;
    }

    /**
     * 删除下载
     * <p>
     * 不用考虑下载有没有暂停。
     *
     * @param builder The builder.
     */
    public static void deleteDownLoad(QXCDeleterDownLoaderBuilder builder) {
        String id = builder.getId();
        String token = builder.getToken();
        String path = builder.getPath();
        Object exParams = builder.getExParams();
        OnDeleteListener onDeleteListener = builder.getOnDeleteListener();
        // Final so the anonymous Runnable below can capture the resolved id.
        final String downId;
        if (StringUtils.isEmpty(id)) {          //如果id为空则直接用token解析出来的。
            downId = TokenParse.getLiveId(token);
        } else {
            downId = id;
        }

        ExecutorServiceHelper.instance.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteDir(FileUtils.addLastSeparator(path) + downId, new FileDeleteListener() {
                    @Override
                    public void onDeleteSuccess() {
                        // Without a listener the files are still deleted but the preferences are
                        // not cleared.
                        if (onDeleteListener != null) {
                            XYPreference.removeAppProfile(downId + "-mediajson");
                            XYPreference.removeAppProfile(downId + "-mediamap");
                            onDeleteListener.success(downId, exParams);
                        }
                    }

                    @Override
                    public void onDeleteFailed() {
                        if (onDeleteListener != null) {
                            // Failure reports the delete error code and leaves the stored
                            // preferences in place.
                            onDeleteListener.error(downId, exParams, ErrorCode.DELTET_FILE_ERROR, "删除失败");
                        }
                    }
                });
            }
        });
    }


}
