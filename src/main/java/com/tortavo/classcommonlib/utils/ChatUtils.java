package com.tortavo.classcommonlib.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ChatUtils {

    /** The text of a chat message {"content":{"txt":…}}; "" when it is not such a message. */
    public static String getChatContent(String msgJson) {
        try {
            JSONObject content = JSON.parseObject(msgJson).getJSONObject("content");
            return content.getString("txt");
        } catch (Exception e) {
            return "";
        }
    }
}
