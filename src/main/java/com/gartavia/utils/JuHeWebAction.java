/*
 * Sends url-encoded form bodies by HTTPS POST and hands the response text back on the Android main
 * thread. The two public entry points each pick an endpoint from JuHeConstants and pass it to
 * doPostAction. doPostAction runs the blocking post helper on a new thread, then posts the
 * callback to the main looper. post returns the body only on HTTP 200, and null for any other
 * status or exception.
 */
package com.gartavia.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class JuHeWebAction {

    private static JuHeWebAction instance;

    /**
     * Creates the shared instance on first call; the class has no instance fields, so every caller
     * gets the same stateless object.
     */
    public static JuHeWebAction getInstance() {
        if (instance == null) {
            instance = new JuHeWebAction();
        }
        return instance;
    }

    /**
     * formBody must already be url-encoded, since post writes it byte for byte as UTF-8 under the
     * form content type.
     */
    public void doJuHeSendAdInfo(String formBody, JuHeWebResult cb) {
        doPostAction(JuHeConstants.JUHE_AD_INFO_URL, formBody, cb);
    }

    public void doJuHeCheckAdUpdata(String formBody, JuHeWebResult cb) {
        doPostAction(JuHeConstants.JUHE_AD_UPDATE_URL, formBody, cb);
    }

    // POSTs formBody (sent as given) in the background; the answer, or null on failure, comes on the main looper
    public void doPostAction(final String url, final String formBody, final JuHeWebResult cb) {
        // Each call starts its own thread, so several requests run at the same time and may finish
        // in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String res = post(url, formBody);
                // Going through a main-looper Handler lets cb touch views. cb runs even when res
                // is null, so it has to handle null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.result(res);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, String formBody) {
        HttpsURLConnection conn = null;
        try {
            // The cast to HttpsURLConnection means an http URL throws ClassCastException here,
            // which the catch turns into null.
            conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(formBody.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes such as 204, counts as failure and
            // gives null.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                Log.d("kxd", "doPostAction " + url + " http " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at end of stream; the loop stops on any count not above zero.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d("kxd", "doPostAction " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
