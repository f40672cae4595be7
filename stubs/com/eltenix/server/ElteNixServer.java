// Stand-in for the ElteNix analytics server: tells its time and keeps the reports it receives.
package com.eltenix.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ElteNixServer {
    private static final String TAG = "ElteNixServer";
    private final HttpServer server;
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private volatile long clockOffset;

    private ElteNixServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Binds 127.0.0.1 on a free port and starts answering.
     */
    public static ElteNixServer start() throws IOException {
        ElteNixServer elteNixServer = new ElteNixServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        elteNixServer.server.createContext("/", elteNixServer::handle);
        elteNixServer.server.start();
        Log.i(TAG, "Listening on " + elteNixServer.getUrl());
        return elteNixServer;
    }

    /**
     * The base address to put in the setting "eltenix.server".
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /**
     * The reports received so far: each is the unzipped JSON body with the query parameters
     * added under "query".
     */
    public List<JSONObject> getReports() {
        return reports;
    }

    /**
     * Moves the clock this server tells by the given milliseconds.
     */
    public void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public void stop() {
        server.stop(0);
        Log.i(TAG, "Stopped");
    }

    /**
     * f=get_current_time answers {"time": ms}; any other f must come with a zipped JSON body,
     * which is kept. A request without "sig" is refused with 403, a bad one with 400.
     */
    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject query = new JSONObject();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Log.i(TAG, exchange.getRequestMethod() + " " + query + " (" + body.length + " bytes)");
            if (!query.has("sig")) {
                status = 403;
                answer = "{\"error\":\"not signed\"}";
            } else if ("get_current_time".equals(query.optString("f"))) {
                answer = new JSONObject().put("time", System.currentTimeMillis() + clockOffset).toString();
            } else {
                JSONObject report = new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8));
                report.put("query", query);
                reports.add(report);
                Log.i(TAG, "Report " + report);
                answer = "{\"ok\":true}";
            }
        } catch (Exception e) {
            Log.e(TAG, "Bad request", e);
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
