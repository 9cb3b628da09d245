package com.tortavo.classmainsdk.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * Reads the cms API's answers: {"code":0 on success, "msg":..., "data":...}.
 */
public class ResponseParse {

    /** The answer's code, or -1 when it has none. */
    public static int getCode(String json) {
        Integer code = JSON.parseObject(json).getInteger("code");
        return code == null ? -1 : code;
    }

    public static String getMsg(String json) {
        return JSON.parseObject(json).getString("msg");
    }

    public static boolean checkOK(String json) {
        return getCode(json) == 0;
    }

    public static JSONArray getDatas(String json) {
        return JSON.parseObject(json).getJSONArray("data");
    }
}
