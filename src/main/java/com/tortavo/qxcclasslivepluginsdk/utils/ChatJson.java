package com.tortavo.qxcclasslivepluginsdk.utils;

import com.tortavo.classcommonlib.utils.ChatUtils;

public class ChatJson {

    /** The text of a chat message {"content":{"txt":…}}. */
    public static String getChatContent(String msgJson) {
        return ChatUtils.getChatContent(msgJson);
    }
}
