package com.tortavo.classcommonlib.utils;

import com.alibaba.fastjson.JSON;

public class ChatUtils {

    /** The text of a chat message {"content":{"txt":…}}. */
    public static String getChatContent(String msgJson) {
        return JSON.parseObject(msgJson).getJSONObject("content").getString("txt");
    }
}
