/*
 * Sends JSON reports by HTTP POST to a fixed collector URL with signed headers and delivers the
 * reply on the main thread. doPostAction reads the app id and key and queues the request on one
 * background thread. post builds the headers, sends the body and reads the reply, and sign
 * supplies the SHA-256 hex signature. A server error comes back as its response text, while an
 * exception comes back as null.
 */
package com.nortalor.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nortalor.interfaces.NortaLorWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NortaLorWebApi {
    /**
     * Every report goes to this one address; doPostAction takes no URL.
     */
    public static final String REPORT_URL = "https://collector.nortalor.example/v1/report";

    private static NortaLorWebApi api;
    /**
     * One worker thread, so reports go out one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NortaLorWebApi instance() {
        if (api == null) {
            api = new NortaLorWebApi();
        }
        return api;
    }

    /**
     * 后台POST上报数据，结果在主线程回调
     */
    public void doPostAction(Activity activity, JSONObject data, final NortaLorWebResult result) {
        // Id and key are read on the calling thread before queuing, so the worker never touches
        // the activity.
        final String appId = HyAppApis.getAppId(activity);
        final String appKey = HyAppApis.getAppKey(activity);
        // The JSON is serialized now, so changes made to data after this call do not alter the
        // queued report.
        final String body = data.toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String msg = post(body, appId, appKey);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is allowed; the request is still sent.
                        if (result != null) {
                            result.result(msg);
                        }
                    }
                });
            }
        });
    }

    private String post(String body, String appId, String appKey) {
        HttpURLConnection conn = null;
        try {
            // The same timestamp string goes into the header and into the signed text, so the two
            // always match.
            String timestamp = String.valueOf(System.currentTimeMillis());
            conn = (HttpURLConnection) new URL(REPORT_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("X-App-Id", String.valueOf(appId));
            conn.setRequestProperty("X-Timestamp", timestamp);
            // The signed text is appId, timestamp, body and appKey joined with no separator in
            // that order, so "a", "1", "{}" and "k" give "a1{}k". The key itself is never sent.
            conn.setRequestProperty("X-Sign", sign(appId + timestamp + body + appKey));
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Below 400 the normal stream is read; for 4xx and 5xx the error stream is, and its
            // text is returned as msg rather than null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // getErrorStream can be null when there is no body, which gives an empty string.
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
            }
            String msg = out.toString("UTF-8");
            Log.d("NortaLor", "report result = " + msg);
            return msg;
        } catch (Exception e) {
            Log.e("NortaLor", "report failed: " + e);
            // Null means an exception such as a timeout or no connection, not an HTTP error
            // status.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** SHA-256，小写十六进制 */
    public static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff widens the byte to 0..255, so each byte gives exactly two hex digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
