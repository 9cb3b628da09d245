/*
 * Holds two RestClient requests for the class screens. The line-list GET turns its answer into
 * lines with LinesManager.parse before passing it on, and sends server errors and transport
 * failures to one ApiUtilsListener, failures as code -1. The question report POSTs four form
 * parameters and only logs server errors. It takes no listener, so a caller learns nothing of its
 * outcome, and it sets no failure callback.
 */
package com.tortavo.classcommonlib.api;

import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;

/**
 * Requests shared by the class screens; answers come on the main thread.
 */
public class CommonApiUtils {

    /**
     * A separate type from ApiUtils.ApiUtilsListener despite the same two methods, so a listener
     * of one type cannot be passed where the other is expected.
     */
    public interface ApiUtilsListener {
        void onSuccess(Object object);

        void onError(int code, String msg);
    }

    /** The lines at url (media, chat: {"code":0,"data":[{"id","title","address"}]}): onSuccess gets a List<Line>. */
    public static void reqTeaMediaLineServerList(String url, final ApiUtilsListener listener) {
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The listener gets the parsed list rather than the text, so the receiver
                        // must cast the Object to the list type itself.
                        listener.onSuccess(LinesManager.parse(response));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        listener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        listener.onError(-1, "网络错误");
                    }
                })
                .build()
                .get();
    }

    /** Reports a question's answer (options joined by commas) to the room server's question report. */
    public static void resportQuestion(String token, String questionId, String answers, String msgType) {
        RestClient.builder()
                .url(Api.ROOM_HOST + "/api/v1/question/answer")
                .params("token", token)
                .params("question_id", questionId)
                .params("answers", answers)
                .params("msg_type", msgType)
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d("resportQuestion " + code + " " + msg);
                    }
                })
                .build()
                .post();
    }
}
