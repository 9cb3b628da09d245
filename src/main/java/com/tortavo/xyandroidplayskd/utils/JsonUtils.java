package com.tortavo.xyandroidplayskd.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.xyandroidplayskd.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a recording's media json {"title":…,"data":[{"cdn_url":…,"size":…,"duration":…,"mark":…,
 * "skip":…}]} (duration in seconds) into segments, and keeps its title in VideoBeanUtils.title.
 */
public class JsonUtils {

    public static ArrayList<VideoBean> jsonToList(String json) {
        return parse(json, null);
    }

    /** As jsonToList, with each cdn_url replaced by the name of its downloaded file (<classId>-mediamap). */
    public static List<VideoBean> jsonToListForLocal(String classId, String json) {
        return parse(json, JSON.parseObject(XYPreference.getCustomAppProfile(classId + "-mediamap")));
    }

    private static ArrayList<VideoBean> parse(String json, JSONObject fileNames) {
        JSONObject media = JSON.parseObject(json);
        VideoBeanUtils.title = media.getString("title");
        ArrayList<VideoBean> list = new ArrayList<>();
        JSONArray data = media.getJSONArray("data");
        for (int i = 0; data != null && i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            String url = item.getString("cdn_url");
            if (fileNames != null) url = fileNames.getString(url);
            list.add(new VideoBean(url, (long) (item.getDoubleValue("duration") * 1000),
                    item.getBooleanValue("mark"), item.getBooleanValue("skip")));
        }
        return list;
    }
}
