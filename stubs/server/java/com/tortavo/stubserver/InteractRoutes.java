/*
 * HTTP routes of the live class interactions: the student's question answer report
 * (CommonApiUtils.resportQuestion). The reports received are kept in order for whoever checks them.
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class InteractRoutes {

    /** The params of each answer report received. */
    public static final List<Map<String, String>> QUESTION_REPORTS = new CopyOnWriteArrayList<>();

    static void register(ApiStubServer api) {
        api.route("/api/v1/question/answer", r -> {
            JSONObject o = new JSONObject();
            if (r.param("token") == null || r.param("question_id") == null || r.param("answers") == null) {
                o.put("code", 1);
                o.put("msg", "参数错误");
            } else {
                QUESTION_REPORTS.add(r.params);
                o.put("code", 0);
            }
            return ApiStubServer.Response.json(o);
        });
    }
}
