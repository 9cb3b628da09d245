/*
 * Static helpers that call the playback backend through RestClient and hand each outcome to an
 * ApiUtilsListener. Fetching the video list takes two requests: getVideList asks mediaListUrl for
 * a response carrying urlMedia, then queryMediainfo downloads that URL and parses it into
 * VideoBean objects. Without a token or URL it instead reads JSON saved under XYPreference.
 * statusQuery returns a server ts, reportData posts playback progress, and getPlayBackLine
 * supplies the switchable playback lines, parsed by formatPlayBackServer or built locally
 * depending on Api.envType.
 */
package com.tortavo.xyandroidplayskd.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.xyandroidplayskd.bean.PlayBackLineBean;
import com.tortavo.xyandroidplayskd.bean.VideoBean;
import com.tortavo.xyandroidplayskd.utils.JsonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//此类封装一些常用接口
public class ApiUtils {
    /**
     * Shared callback for these helpers. onSuccess receives a List of VideoBean, a List of
     * PlayBackLineBean or a Long ts depending on the method, so callers must cast to match the
     * call they made.
     */
    public interface ApiUtilsListener {
        void onSuccess(Object result);

        /**
         * code is the transport code from IError, or -1 for failures detected here: a business
         * code other than 1, an empty body, or a network failure.
         */
        void onError(int code, String msg);
    }

    //获取视频列表
    public static void getVideList(String mediaListUrl, String token, String classId, ApiUtilsListener listener) {
        /**
         * 有token和地址时请求接口，否则从sp里读取本地保存的mediajson
         */
        if (token != null && mediaListUrl != null) {
            // Both token and mediaListUrl must be non-null; if either is null the local cache
            // branch runs even when the other is set.
            RestClient.builder()
                    .url(mediaListUrl)
                    .params("token", token)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {

                            int code = ResponseParse.getCode(response);
                            // Only business code 1 counts as success; any other code forwards the
                            // server's msg with code -1.
                            if (code == 1) {
                                JSONObject jsonObject = JSON.parseObject(response);
                                String urlMedia = jsonObject.getString("urlMedia");
                                // The listener is not called here on success; queryMediainfo
                                // reports the parsed list or its own error once the second request
                                // finishes.
                                queryMediainfo(urlMedia, classId, listener);
                            } else {
                                String msg = ResponseParse.getMsg(response);
                                listener.onError(-1, msg);
                            }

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
                            listener.onError(-1, "网络异常");
                        }
                    })
                    .build()
                    .get();
        } else {
            // The cache key is the class id plus a suffix, e.g. classId "c1" reads "c1-mediajson".
            String result = XYPreference.getCustomAppProfile(classId + "-mediajson");//取本地的视频数据
            if (result == null || "".equals(result)){
                listener.onError(-1, "没有回放数据");
            }else {
                // Cached JSON is parsed with the classId-aware jsonToListForLocal, unlike the
                // remote path, which uses jsonToList.
                List<VideoBean> videoBeans = JsonUtils.jsonToListForLocal(classId, result);
                listener.onSuccess(videoBeans);
            }
        }
    }

    //上报播放进度
    public static void reportData(String token, float duration, long ts) {
        // 固定使用点作为小数分隔符，保证Float.valueOf能解析
        DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds to at most four decimals through a string round trip, e.g. 12.345678 formats as
        // "12.3457" and parses back to 12.3457f; trailing zeros are dropped, so 3.5 stays "3.5".
        duration = Float.valueOf(df.format(duration));
        // Logs the rounded value, the same number that is sent as progress below.
        KLog.d("ApiUtils:" + String.valueOf(duration));
        // Fire-and-forget: results and errors are only logged and failures are ignored.
        RestClient.builder()
                .url(Api.REPORT_VOD_PRO)
                .params("token", token)
                .params("progress", String.valueOf(duration))
                .params("ts", ts)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        KLog.d(response);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                }).build().post();
    }


    /**
     * 异步查询媒体信息
     */
    public static void queryMediainfo(String urlMedia, String classId, ApiUtilsListener listener) {

        RestClient.builder()
                .url(urlMedia)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty body is the only case rejected here; any non-empty body goes
                        // straight to jsonToList with no business-code check.
                        if (response == null || "".equals(response)) {
                            listener.onError(-1, "没有播放数据");
                        } else {
                            ArrayList<VideoBean> videoList = JsonUtils.jsonToList(response);
                            listener.onSuccess(videoList);
                        }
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
                    listener.onError(-1, "网络异常");
                    }
                })
                .build()
                .get();
    }

    //查询状态，成功时返回ts
    public static void statusQuery(String token, ApiUtilsListener listener) {
        // The listener gets a Long ts on success and code -1 for an empty or non-OK response.
        RestClient.builder()
                .url(Api.statusqueryUrl)
                .params("token", token)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (response == null || "".equals(response)) {
                            listener.onError(-1, "获取失败");
                        } else {
                            if (ResponseParse.checkOK(response)) {
                                // ts is read only after checkOK passes; fastjson's getLongValue
                                // yields 0 when the key is absent.
                                Long ts = JSON.parseObject(response).getLongValue("ts");
                                listener.onSuccess(ts);
                            } else {
                                listener.onError(-1, "获取失败");
                            }
                        }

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
                        listener.onError(-1, "网络异常");
                    }
                })
                .build()
                .get();

    }


    //获取回放时的切换线路的数据，返回线路列表
    public static void getPlayBackLine(final ApiUtilsListener listener) {
        // envType 1 fetches the line list from the server; any other value answers synchronously
        // with one fixed line.
        if (Api.envType == 1) {
            RestClient.builder()
                    .url(Api.playbacklineUrl)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            // Whatever formatPlayBackServer returns is passed on, including an
                            // empty list when mediaLine has no items.
                            List<PlayBackLineBean> result = formatPlayBackServer(response);
                            listener.onSuccess(result);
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
                            listener.onError(-1, "网络异常");
                        }
                    })
                    .build()
                    .get();
        }else{
            //数据是写死的
            PlayBackLineBean tempBean = new PlayBackLineBean("line1", "主线路", Api.recordqueryUrl, true);
            // The single fixed line is created selected, so PlayBackLineManager.getCurLine returns
            // it.
            List<PlayBackLineBean> mlist = new ArrayList<>();
            mlist.add(tempBean);
            listener.onSuccess(mlist);
        }

    }
    /**
     * Reads the "mediaLine" array and maps each item's key, title, queryUrl and "default" flag
     * into a PlayBackLineBean, keeping server order; the "default" flag becomes the bean's
     * selected state.
     */
    public static List<PlayBackLineBean> formatPlayBackServer(String data) {
        JSONArray mliveLine = ResponseParse.getDataArray(data, "mediaLine");
        List<PlayBackLineBean> mlist = new ArrayList<>();
        for (int i = 0; i < mliveLine.size(); i++) {
            JSONObject item = mliveLine.getJSONObject(i);
            String queryUrl = item.getString("queryUrl");
            String key = item.getString("key");
            String title = item.getString("title");
            Boolean isDefault = item.getBoolean("default");
            mlist.add(new PlayBackLineBean(key, title, queryUrl, isDefault));
        }
        return mlist;

    }

}
