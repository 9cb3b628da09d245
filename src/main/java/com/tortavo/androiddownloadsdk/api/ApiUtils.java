/*
 * Fetches the list of media files for a class and reports it as a map of download URLs plus their
 * total byte size, and separately posts download progress to the server. recordquery first looks
 * for raw media JSON cached under classId + "-mediajson" and parses it locally through parseData.
 * Without a cache it asks the record-query endpoint for a media URL and hands that to
 * queryMediainfo, which fetches, parses and caches the JSON. Both parse paths build the same map
 * with keys "urlList" and "size". Every outcome reaches the caller through ApiUtilsListener, whose
 * onError carries an ErrorCode constant, 1001 for request errors, or -1 for status reporting.
 */
package com.tortavo.androiddownloadsdk.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.androiddownloadsdk.logmodule.ErrorCode;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApiUtils {

    /**
     * Takes the cache path whenever any text is stored for classId, so a cached answer is reused
     * without contacting the server until it fails to parse. token is used only on the network
     * path.
     */
    public static void recordquery(final String token, final String classId, final ApiUtilsListener apiUtilsListener) {
        String mediajson = XYPreference.getCustomAppProfile(classId + "-mediajson");
        if (!TextUtils.isEmpty(mediajson)) {
            KLog.d("downloadtest-- 从缓存里面获取下载数据..."+mediajson);
            // Parsing happens on the calling thread, so the listener may be called before
            // recordquery returns. Cached text that does not parse is reported and dropped.
            try {
                parseData(classId,mediajson,apiUtilsListener);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                XYPreference.removeAppProfile(classId+"-mediajson");
                apiUtilsListener.onError(ErrorCode.RECORD_MEDIAINFO_ERROR, "获取下载媒体数据失败");
            }
        } else {
            RestClient.builder()
                    .url(Api.recordqueryUrl)
                    .params("token", token)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            // Only a response whose code, as read by ResponseParse.getCode, equals
                            // 1 is expected to carry urlMedia; anything else is reported as a
                            // query error and no second request is made.
                            if (ResponseParse.getCode(response) == 1) {
                                JSONObject dataJson = JSON.parseObject(response);
                                String urlMedia = dataJson.getString("urlMedia");
                                //获取具体的下载数据
                                queryMediainfo(urlMedia,classId, apiUtilsListener);
                            } else {
                                apiUtilsListener.onError(ErrorCode.RECORD_QUERY_ERROR, "查询下载描述数据失败");
                            }
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            // Server errors keep the server's message but replace its code with
                            // 1001, the same code the failure callback below uses.
                            apiUtilsListener.onError(1001, msg);

                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            apiUtilsListener.onError(1001, "网络异常");
                        }
                    })
                    .build()
                    .get();
        }
    }

    /**
     * Public, so it can be called directly with a media URL; it neither reads nor checks the
     * cache, and on success it overwrites both cached entries for classId.
     */
    public static void queryMediainfo(String urlMedia,final String classId, final ApiUtilsListener apiUtilsListener) {
        RestClient.builder()
                .url(urlMedia)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (response == null || "".equals(response)) {
                            apiUtilsListener.onError(ErrorCode.RECORD_MEDIAINFO_ERROR, "获取下载媒体数据失败");
                            return;
                        }
                        // The raw text is cached only once it parses, so the next recordquery for
                        // this classId asks the server again after a bad answer.
                        JSONArray dataArr = null;
                        try {
                            // A missing "data" array leaves dataArr null, and dataArr.size() then
                            // throws a NullPointerException, which the catch below turns into a
                            // media-info error.
                            dataArr = JSON.parseObject(response).getJSONArray("data");
                            List<String> downList=new LinkedList<>();
                            long size=0;
                            Map<String,String> urlKeyMap=new HashMap<>();
                            for (int i=0;i<dataArr.size();i++) {
                                JSONObject json =dataArr.getJSONObject(i);
                                String url_str=json.getString("cdn_url");
                                // Entries with a null or empty cdn_url are skipped and their sizes
                                // are not added. The map value is the entry's index in the full
                                // array, not in downList: with URLs at positions 0 and 2 and an
                                // empty one at 1, urlKeyMap holds url0 to "0" and url2 to "2".
                                if(url_str!=null&&!"".equals(url_str)){
                                    downList.add(url_str);
                                    // getLong returns a boxed Long; an entry that has a URL but no
                                    // size unboxes null and throws a NullPointerException, which
                                    // is caught below.
                                    size+=json.getLong("size");
                                    urlKeyMap.put(url_str,i+"");
                                }

                            }
                            //保存 urlKeyMap
                            String urlKeyJson=JSON.toJSONString(urlKeyMap);
                            // Only this method stores the "-mediamap" entry, and it is written
                            // before the raw JSON.
                            XYPreference.addCustomAppProfile(classId+"-mediamap",urlKeyJson);
                            XYPreference.addCustomAppProfile(classId+"-mediajson",response);

                            // Result map: "urlList" is the List<String> of usable URLs and "size"
                            // is their summed size, autoboxed to Long.
                            Map<String,Object> map = new HashMap<>();
                            map.put("urlList",downList);
                            map.put("size",size);
                            apiUtilsListener.onSuccess(map);
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                            apiUtilsListener.onError(ErrorCode.RECORD_MEDIAINFO_ERROR, "获取下载媒体数据失败");
                        }

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        apiUtilsListener.onError(1001, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        apiUtilsListener.onError(1001, "网络异常");
                    }
                })
                .build()
                .get();
    }

    /**
     * Same walk over "data" as the success path of queryMediainfo, but it writes nothing to the
     * cache; its exceptions propagate to the catch in recordquery.
     */
    private static void parseData(String classId,String mediajson,ApiUtilsListener apiUtilsListener){
        JSONArray dataArr = JSON.parseObject(mediajson).getJSONArray("data");
        List<String> downList=new LinkedList<>();
        long size=0;
        Map<String,String> urlKeyMap=new HashMap<>();
        for (int i=0;i<dataArr.size();i++) {
            JSONObject json =dataArr.getJSONObject(i);
            String url_str=json.getString("cdn_url");
            if(url_str!=null&&!"".equals(url_str)){
                downList.add(url_str);
                size+=json.getLong("size");
                urlKeyMap.put(url_str,i+"");
            }
        }
        Map<String,Object> map = new HashMap<>();
        map.put("urlList",downList);
        map.put("size",size);
        apiUtilsListener.onSuccess(map);
    }

    /**
     * Posts token and bytes. Every failure, whether a body that ResponseParse.checkOK rejects, a
     * server error or a network failure, reports -1 with the same message, so callers cannot tell
     * them apart. On success the raw response string goes to onSuccess.
     */
    public static void postDownStatus(final String token, final long bytes, final ApiUtilsListener apiUtilsListener) {
        RestClient.builder()
                .url(Api.downloadStatusUrl)
                .params("token", token)
                .params("bytes", bytes)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParse.checkOK(response)) {
                            //上报成功
                            apiUtilsListener.onSuccess(response);
                        } else {
                            apiUtilsListener.onError(-1, "上报失败");
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        apiUtilsListener.onError(-1, "上报失败");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        apiUtilsListener.onError(-1, "上报失败");
                    }
                })
                .build()
                .post();
    }

    /**
     * Shared callback for all three requests: onSuccess receives the "urlList"/"size" map from the
     * media calls and the raw response string from postDownStatus.
     */
    public interface ApiUtilsListener {
        void onSuccess(Object o);

        void onError(int code, String message);
    }
}
