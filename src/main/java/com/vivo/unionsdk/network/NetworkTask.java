/*
 * Runs one HTTP request as a SafetyTask and reports the outcome to a DataLoadListener. It does so
 * only after PrivacyManager reports the privacy check as passed. The parameters are signed via
 * UrlHelpers and written as a form-encoded or JSON body. A 200 response is read as text, parsed as
 * JSON, handed to the ResponseParser, and delivered as a DataResult. Other paths report HttpError
 * 0 (request failure), 1 (parse failure) or 2 (no usable response), or pass the raw stream to a
 * StreamLoadListener. The stream and connection are released in finally.
 */
package com.vivo.unionsdk.network;

import android.text.TextUtils;

import com.vivo.unionsdk.lifecycle.PrivacyManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkTask extends SafetyTask {
    private static final Charset charset = StandardCharsets.UTF_8;
    private DataLoadListener listener;
    /**
     * A value of 1 selects GET. Any other value, including the default 0, selects POST.
     */
    private int httpMethod = 0;
    /**
     * When true, the body is sent as a JSON object with a JSON Content-Type. When false, it is
     * form-encoded.
     */
    private boolean jsonBody = false;
    private HashMap<String, String> params;
    private ResponseParser parser;
    private String url;

    public NetworkTask(HashMap<String, String> params, int httpMethod, String url, DataLoadListener dataLoadListener, ResponseParser responseParser) {
        this.params = params;
        this.url = url;
        this.listener = dataLoadListener;
        this.parser = responseParser;
        this.httpMethod = httpMethod;
    }

    /**
     * Entries follow the map's iteration order, and a trailing '&' is kept. For example, a map
     * holding a="x y" and b=null gives "a=x+y&b=&". An unsupported charset yields an empty string.
     */
    private String encodeParams(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), charset.name()));
                sb.append('=');
                String value = entry.getValue();
                String encodedValue = "";
                if (value != null) {
                    encodedValue = URLEncoder.encode(value, charset.name());
                }
                sb.append(encodedValue);
                sb.append('&');
            }
            return sb.toString();
        } catch (UnsupportedEncodingException unused) {
            return "";
        }
    }

    @Override
    public void doTask() {
        // If privacy is not passed, the method returns without any request or listener callback.
        if (PrivacyManager.getInstance().isPassed()) {
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
                if (this.httpMethod == 1) {
                    httpURLConnection.setRequestMethod("GET");
                } else {
                    httpURLConnection.setRequestMethod("POST");
                }
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setInstanceFollowRedirects(true);
                if (this.jsonBody) {
                    httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                }
                HashMap<String, String> hashMap = this.params;
                if (hashMap != null) {
                    httpURLConnection.setDoOutput(true);
                    // The signature pair is added only when both parts are non-empty. It goes into
                    // this.params, which is the same map passed to the constructor, so the
                    // caller's map gains the entry.
                    String[] signParamForPostRequest = UrlHelpers.getSignParamForPostRequest(hashMap);
                    String signValue = null;
                    String signKey = null;
                    if (signParamForPostRequest.length > 1) {
                        signKey = signParamForPostRequest[0];
                        signValue = signParamForPostRequest[1];
                    }
                    if (!TextUtils.isEmpty(signKey) && !TextUtils.isEmpty(signValue)) {
                        this.params.put(signKey, signValue);
                    }
                    PrintWriter printWriter = new PrintWriter(httpURLConnection.getOutputStream());
                    if (this.jsonBody) {
                        printWriter.write(new JSONObject(this.params).toString());
                    } else {
                        printWriter.write(encodeParams(this.params));
                    }
                    printWriter.flush();
                    printWriter.close();
                }
                // With a 4xx or 5xx code, getInputStream throws, so that case ends in the outer
                // catch with HttpError(0). A stream listener's stream is closed in finally as soon
                // as onStreamLoaded returns, so the listener must consume it before returning.
                if (httpURLConnection.getResponseCode() != 200 || this.parser == null) {
                    // stream listeners get the raw body whatever the response code
                    if (this.listener instanceof StreamLoadListener) {
                        inputStream = httpURLConnection.getInputStream();
                        if (inputStream == null) {
                            this.listener.onDataLoadFailed(new HttpError(2));
                        } else {
                            ((StreamLoadListener) this.listener).onStreamLoaded(inputStream);
                        }
                    } else if (this.listener != null) {
                        this.listener.onDataLoadFailed(new HttpError(2));
                    }
                    return;
                }
                inputStream = httpURLConnection.getInputStream();
                // Lines are rejoined with "\r\n" whatever their original endings. The whole body
                // must form one JSON object, or the parse fails with HttpError(1).
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                    sb.append("\r\n");
                }
                try {
                    DataResult result = this.parser.parseData(new JSONObject(sb.toString()));
                    if (this.listener != null) {
                        this.listener.onDataLoadSucceeded(result);
                    }
                } catch (Exception e2) {
                    if (this.listener != null) {
                        this.listener.onDataLoadFailed(new HttpError(1));
                    }
                    LOG.e("NetworkTask", "parse exception", e2);
                }
            } catch (Exception e) {
                if (this.listener != null) {
                    this.listener.onDataLoadFailed(new HttpError(0));
                }
                LOG.e("NetworkTask", "req exception", e);
            } finally {
                // A close failure reports HttpError(2), even after a success callback has already
                // been delivered.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                        LOG.e("NetworkTask", "close exception", e3);
                        if (this.listener != null) {
                            this.listener.onDataLoadFailed(new HttpError(2));
                        }
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }
}
