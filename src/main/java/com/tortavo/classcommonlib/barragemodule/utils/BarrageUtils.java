package com.tortavo.classcommonlib.barragemodule.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BarrageUtils {

    /** Reads an emoji table ({"[微笑]":"emoj_smile",…}) into a code → drawable name map. */
    public static HashMap SaveEmojEng(String json) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject object = JSON.parseObject(json);
        for (String key : object.keySet()) {
            map.put(key, object.getString(key));
        }
        return map;
    }

    /**
     * Turns each face code into its escape "[drawable name]", which ImEmojUtil draws. For example
     * "hi[微笑]" becomes "hi[emoj_smile]". A null text stays null.
     */
    public static String replaceToEmoj(HashMap map, String text) {
        if (text == null) {
            return null;
        }
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            text = text.replace((String) entry.getKey(), "[" + entry.getValue() + "]");
        }
        return text;
    }
}
