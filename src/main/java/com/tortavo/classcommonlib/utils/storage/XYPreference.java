/*
 * Keeps app settings in the default SharedPreferences through static helpers, so init must run
 * before any other call, or the null PREFERENCES field makes each helper throw. Every write uses
 * apply(), which updates the in-memory values at once and writes them to disk later. One key holds
 * a profile JSON string. Other keys hold flags, free string values, the session and xyid header
 * values, a media line, and a set of chat room ids per class id stored as a JSON object. All of
 * these share one file, so clearing it wipes them together.
 */
package com.tortavo.classcommonlib.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class XYPreference {

    private static final String APP_PREFERENCES_KEY = "xy_profile";
    /**
     * Null until init assigns it.
     */
    private static SharedPreferences PREFERENCES;

    public static void init(Context context) {
        // Uses the default preferences file, so clearAppPreferences also removes any key that
        // other code writes to that file.
        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences getAppPreference() {
        return PREFERENCES;
    }

    public static void setAppProfile(String profile) {
        getAppPreference().edit().putString(APP_PREFERENCES_KEY, profile).apply();
    }

    public static String getAppProfile() {
        // Returns null when no profile was saved.
        return getAppPreference().getString(APP_PREFERENCES_KEY, null);
    }

    /**
     * 将json格式字符串转换为JsonObject格式，方便使用
     */
    public static JSONObject getAppProfileJson() {
        return JSON.parseObject(getAppProfile());
    }

    public static void removeAppProfile() {
        getAppPreference().edit().remove(APP_PREFERENCES_KEY).apply();
    }


    public static void clearAppPreferences() {
        // Removes every key in the file, including mobile, session, xyid and all chat id sets.
        getAppPreference().edit().clear().apply();
    }


    public static void setAppFlag(String key, boolean flag) {
        getAppPreference().edit().putBoolean(key, flag).apply();
    }

    public static boolean getAppFlag(String key) {
        // Returns false for a key that was never set.
        return getAppPreference().getBoolean(key, false);
    }

    public static void addCustomAppProfile(String key, String value) {
        getAppPreference().edit().putString(key, value).apply();
    }

    public static void setMobile(String mobile) {
        addCustomAppProfile("mobile", mobile);
        // Also writes the value under LastLoginMobile, so removing "mobile" later still leaves the
        // last login number.
        setLastLoginMobile(mobile);
    }

    public static void setArea(String area) {
        addCustomAppProfile("area", area);
    }

    public static String getMobile() {
        return getCustomAppProfile("mobile");
    }

    public static void setLastLoginMobile(String mobile) {
        addCustomAppProfile("LastLoginMobile", mobile);
    }

    public static String getLastLoginMobile() {
        return getCustomAppProfile("LastLoginMobile");
    }

    public static String getArea() {
        return getCustomAppProfile("area");
    }

    public static String getCustomAppProfile(String key) {
        // Returns "" rather than null when absent, unlike getAppProfile and the header getters.
        return getAppPreference().getString(key, "");
    }

    public static void removeAppProfile(String key) {
        getAppPreference().edit().remove(key).apply();
    }

    public static void saveHeaders(String session, String xyid) {
        getAppPreference().edit().putString("session", session).putString("xyid", xyid).apply();
    }

    public static String getHeaderSession() {
        return getAppPreference().getString("session", null);
    }

    public static String getHeaderXYID() {
        return getAppPreference().getString("xyid", null);
    }

    public static void cleanHeader() {
        // Writes empty strings instead of removing the keys, so afterwards getHeaderSession and
        // getHeaderXYID return "" and not null.
        getAppPreference().edit().putString("session", "").putString("xyid", "").apply();
    }

    public static void setSelectMediaLine(String line) {
        getAppPreference().edit().putString("medialine", line).apply();
    }

    public static String getSelectMediaLine() {
        return getAppPreference().getString("medialine", null);
    }


    /**
     * 保存聊天室IDs
     */
    public static void addChatId(String classId, String rid) {
        // Reads the whole set, adds one id and writes the whole set back. An id already present
        // causes no write.
        Map<String, String> chatIds = getChatIds(classId);
        if (null == chatIds) {
            chatIds = new HashMap<>();
        }
        if (!chatIds.containsKey(rid)) {
            chatIds.put(rid, rid);
            // Stored under classId + "_forchat" with each id mapped to itself, e.g. rid "r1" for
            // class "c9" gives key "c9_forchat" holding {"r1":"r1"}.
            addCustomAppProfile(classId + "_forchat", JSON.toJSONString(chatIds));
        }
    }

    /**
     * 获取聊天室IDs
     */
    public static Map<String,String> getChatIds(String classId) {
        String chatIdsStr = XYPreference.getCustomAppProfile(classId + "_forchat");
        if (TextUtils.isEmpty(chatIdsStr)) {
            // Callers must handle null when no ids were stored for the class.
            return null;
        }
        JSONObject object = JSONObject.parseObject(chatIdsStr);
        // JSONObject is a Map<String,Object>, so the raw cast compiles. Values are strings only
        // because addChatId stores strings.
        return (Map<String, String>) (Map) object;
    }
}
