/*
 * Wraps a RestClient GET for the room's info and passes each of its three outcomes to one
 * ApiUtilsListener. On success the listener gets the raw response text, on error the server's code
 * and message, and on failure -1 with a fixed network-error message.
 */
package com.tortavo.classcommonlib.api;

import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;

/**
 * Requests of the live class screen; answers come on the main thread.
 */
public class ApiUtils {

    public interface ApiUtilsListener {
        void onSuccess(Object o);

        void onError(int code, String msg);
    }

    /** The room's info, {"data":{"title":…}}: onSuccess gets the answer's text. */
    public static void getBigRoomInfo(String token, final ApiUtilsListener listener) {
        RestClient.builder()
                .url(Api.GET_BIG_CLASS_INFO)
                .params("token", token)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The text is passed unparsed, so the listener reads the title out of it
                        // itself.
                        listener.onSuccess(response);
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
                        // -1 marks a request that got no server answer, unlike the codes that
                        // onError passes on.
                        listener.onError(-1, "网络错误");
                    }
                })
                .build()
                .get();
    }
}
