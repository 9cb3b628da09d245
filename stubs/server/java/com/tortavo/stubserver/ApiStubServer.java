/*
 * Stand-in for the app's HTTP API servers (cms, rqs, config, replay): one plain Java HTTP server on
 * 127.0.0.1. Each part of the API registers its paths in the constructor; the data it serves ships
 * under stubs/server/resources/stubdata.
 */
package com.tortavo.stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves HTTP on loopback by looking up each request's exact path in a map of routes, building a
 * Request from its query (plus the form body for POST), running the route and writing back its
 * Response. Routes go into a concurrent map that each request reads, so a route added after
 * start() still takes effect on the next request. An unknown path gives 404; an exception from
 * parsing or from a route gives 500 with the exception's text. HEAD requests get only the headers,
 * and data() loads the shipped fixture text from the classpath.
 */
public class ApiStubServer {

    /** One API path. */
    public interface Route {
        Response handle(Request request) throws IOException;
    }

    public static class Request {
        public final String method;
        /**
         * The body is parsed after the query, so a body key replaces a query key of the same name;
         * a repeated key keeps its last value.
         */
        public final Map<String, String> params = new LinkedHashMap<>();
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                // A pair without '=' becomes a key with an empty value, so "a&b=1" gives a="" and
                // b="1"; URLDecoder also turns '+' into a space, and a broken %-escape throws,
                // which dispatch answers with 500.
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        public String param(String key) {
            return params.get(key);
        }

        /**
         * Only the first value is returned, and the header name is matched without regard to case.
         */
        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    public static class Response {
        public final int code;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int code, byte[] body, String contentType) {
            this.code = code;
            this.body = body;
            headers.put("Content-Type", contentType);
        }

        public static Response json(Object value) {
            // A String is sent unchanged and must already be JSON text; anything else is
            // serialized by fastjson. Both give status 200.
            String text = value instanceof String ? (String) value : JSON.toJSONString(value);
            return new Response(200, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Response status(int code, String text) {
            return new Response(code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    public ApiStubServer(int port) throws IOException {
        // Port 0 lets the system choose a free port, which getPort() then reports; backlog 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads keep the server from holding the JVM open, and the cached pool lets a
        // slow route run without blocking the others.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        }));
        // One context for "/" receives every path, so dispatch matches routes by exact path: route
        // "/a" does not answer "/a/b".
        server.createContext("/", this::dispatch);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Route route = routes.get(exchange.getRequestURI().getPath());
            // A Request, and with it the POST body, is read only when a route exists.
            response = route == null ? Response.status(404, "no such path") : route.handle(new Request(exchange));
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // -1 tells HttpServer there is no body. An empty body passes 0, which HttpServer takes as
        // chunked encoding, so the response still ends with no bytes.
        exchange.sendResponseHeaders(response.code, head ? -1 : response.body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            } catch (IOException ignored) {
                // the client went away mid-body (a paused download)
            }
        }
        // Closing here ends the exchange in every case, including HEAD, where no body stream was
        // opened.
        exchange.close();
    }

    /** A data file the stand-in ships (stubs/server/resources/stubdata/NAME). */
    public static String data(String name) throws IOException {
        // The leading slash resolves the name from the classpath root rather than from this
        // class's package.
        try (InputStream in = ApiStubServer.class.getResourceAsStream("/stubdata/" + name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // The loop stops at -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
