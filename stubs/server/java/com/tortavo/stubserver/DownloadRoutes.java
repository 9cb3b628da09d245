/*
 * Stand-in for the replay API's download part and the CDN it points at: recordquery (token -> the
 * urlMedia of the recording named by the token's live id), the media json of each recording shipped
 * as stubdata/download/<liveId>.json (an empty file: a recording whose media list is not ready),
 * downloadstat (token, bytes), and on a second loopback server, the CDN, the media files with
 * Range -> 206. A file's bytes are made from its size in the json (byte i = i % 251) and sent at
 * about 800 KB/s, so that a pause lands inside a file; an entry with "chunked":true is sent without
 * a length. 10088 answers a media json without a data list, 10089 has a file past 2 GB, and 10090
 * a file without a length, then one of a recording the CDN lacks.
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class DownloadRoutes {

    /** Last bytes reported to downloadstat, by token. */
    public static final Map<String, Long> STATS = new ConcurrentHashMap<>();
    /** "path bytes=a-b" of every ranged media request, in order. */
    public static final List<String> RANGES = new CopyOnWriteArrayList<>();

    private static String cdnUrl;

    static void register(ApiStubServer api) throws IOException {
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cdn-stub");
            t.setDaemon(true);
            return t;
        }));
        cdn.createContext("/", DownloadRoutes::media);
        cdn.start();
        cdnUrl = "http://127.0.0.1:" + cdn.getAddress().getPort();

        api.route("/recordquery", request -> {
            String[] token = request.param("token").split("\\|");
            String liveId = token.length > 5 ? token[5] : "";
            if (mediaJson(liveId) == null) {
                return ApiStubServer.Response.json("{\"code\":0,\"msg\":\"没有该课程的录像\"}");
            }
            JSONObject answer = new JSONObject();
            answer.put("code", 1);
            answer.put("urlMedia", api.getBaseUrl() + "/download/media?id=" + liveId);
            return ApiStubServer.Response.json(answer);
        });
        api.route("/download/media", request -> {
            String json = mediaJson(request.param("id"));
            return json == null ? ApiStubServer.Response.status(404, "no such recording") : ApiStubServer.Response.json(json);
        });
        api.route("/downloadstat", request -> {
            STATS.put(request.param("token"), Long.parseLong(request.param("bytes")));
            return ApiStubServer.Response.json("{\"code\":1}");
        });
    }

    /** The recording's media json with its CDN hosts pointed at the stand-in CDN; null if none. */
    private static String mediaJson(String liveId) {
        try {
            return ApiStubServer.data("download/" + liveId + ".json").replaceAll("https://[^/\"]*\\.example", cdnUrl);
        } catch (IOException e) {
            return null;
        }
    }

    private static void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        long size = -1;
        boolean chunked = false;
        String json = mediaJson(path.split("/")[1]);
        JSONArray data = json == null ? new JSONArray() : JSON.parseObject(json).getJSONArray("data");
        for (int i = 0; i < data.size(); i++) {
            if (data.getJSONObject(i).getString("cdn_url").endsWith(path)) {
                size = data.getJSONObject(i).getLongValue("size");
                chunked = data.getJSONObject(i).getBooleanValue("chunked");
            }
        }
        if (size < 0) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(size)); // the player's probe
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        long start = 0;
        long end = size - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            RANGES.add(path + " " + range);
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            start = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1]));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : end - start + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] chunk = new byte[8192];
            for (long at = start; at <= end; at += chunk.length) {
                int n = (int) Math.min(chunk.length, end - at + 1);
                for (int i = 0; i < n; i++) {
                    chunk[i] = (byte) ((at + i) % 251);
                }
                out.write(chunk, 0, n);
                out.flush();
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away mid-body (a paused download, or the length request)
        }
        exchange.close();
    }
}
