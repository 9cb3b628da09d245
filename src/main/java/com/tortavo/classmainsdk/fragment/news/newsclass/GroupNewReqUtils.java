/*
 * Sends one GET per call, and each outcome of the request ends in one listener call. Only an
 * answer with code 0 and a non-empty data array counts as success, and only its first element is
 * read. Server refusals, empty data, HTTP errors and transport failures all go to onError and
 * differ only in the message passed.
 */
package com.tortavo.classmainsdk.fragment.news.newsclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classmainsdk.utils.json.ResponseParse;

/**
 * Asks Api.GROUP_NEWS for a group's notices (newest first) and reports the latest one: its id and
 * its time.
 */
public class GroupNewReqUtils {

    /**
     * id and p are sent unchanged as the request params of the same names.
     */
    public static void reqLasterNews(String id, String p, final OnGroupNewReqUtilsListener listener) {
        RestClient.builder()
                .url(Api.GROUP_NEWS)
                .params("id", id)
                .params("p", p)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A code other than 0 and a missing or empty data array are handled the
                        // same way: onError gets the answer's msg, which for a code 0 answer with
                        // empty data is whatever msg that answer carries.
                        JSONArray array = ResponseParse.checkOK(response) ? ResponseParse.getDatas(response) : null;
                        if (array == null || array.isEmpty()) {
                            listener.onError(ResponseParse.getMsg(response));
                            return;
                        }
                        // Element 0 is taken as the latest notice. ts is read as a Long, so a
                        // missing ts reaches onSuccess as null.
                        JSONObject news = array.getJSONObject(0);
                        listener.onSuccess(news.getString("id"), news.getLong("ts"));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        listener.onError(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A transport failure has no server message, so onError receives null;
                        // listeners must allow a null msg.
                        listener.onError(null);
                    }
                })
                .build()
                .get();
    }

    public interface OnGroupNewReqUtilsListener {
        public void onSuccess(String noticeId, Long cur);

        public void onError(String msg);
    }
}
