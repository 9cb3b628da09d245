package com.tortavo.xyandroidplayskd.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Reads the replay API's answers: {"code":1 on success,"msg":…,"data":…}. */
public class ResponseParse {

    public static int getCode(String json) {
        return JSON.parseObject(json).getIntValue("code");
    }

    public static String getMsg(String json) {
        return JSON.parseObject(json).getString("msg");
    }

    public static boolean checkOK(String json) {
        return getCode(json) == 1;
    }

    /** The array under key in the answer's "data" object. */
    public static JSONArray getDataArray(String json, String key) {
        JSONObject data = JSON.parseObject(json).getJSONObject("data");
        return data == null ? new JSONArray() : data.getJSONArray(key);
    }
}
