/*
 * String helpers for request URLs. They build a sha256 signature over sorted form fields, strip
 * the query and fragment from a URL, append encoded parameters, and read a URL's query into a map.
 */
package com.vivo.unionsdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UrlHelpers {

    // {key, value} of the signature over the sorted form fields
    public static String[] getSignParamForPostRequest(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts fields by key, so the signature does not depend on HashMap order.
        // For example, {b=2, a=1, sign=x} is signed as "a=1&b=2". A null key makes the copy throw
        // NullPointerException.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is signed as an empty string, so "k=".
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return new String[]{"sign", Helpers.sha256(sb.toString())};
    }

    // the url without query and fragment
    public static String getPureUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    public static String appendParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator).append(SdkConstants.encodeValue(entry.getKey()))
                    .append('=').append(SdkConstants.encodeValue(entry.getValue()));
            separator = '&';
        }
        return sb.toString();
    }

    public static Map<String, String> getUriQueryMap(String url) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        Uri uri = Uri.parse(url);
        // For a name that appears more than once, Uri.getQueryParameter returns only its first
        // value, so later values are dropped. An empty url gives an empty map.
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }
}
