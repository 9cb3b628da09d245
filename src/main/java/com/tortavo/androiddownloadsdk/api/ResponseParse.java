package com.tortavo.androiddownloadsdk.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the replay API's answers, whose success code is 1.
 */
public class ResponseParse {

    /** The answer's "code"; -1 when the answer is not a JSON object. */
    public static int getCode(String response) {
        try {
            JSONObject json = JSON.parseObject(response);
            return json == null ? -1 : json.getIntValue("code");
        } catch (JSONException e) {
            return -1;
        }
    }

    public static boolean checkOK(String response) {
        return getCode(response) == 1;
    }
}
