/*
 * Endpoint addresses for the SDK's requests, plus a URL-encoding helper for form values.
 */
package com.vivo.unionsdk;

import java.net.URLEncoder;

public class SdkConstants {

    public static final String CONFIG_URL = "https://api.union.example/config/query";
    public static final String reportUrl = "https://api.union.example/report/pay";
    public static final String ANALYTICS_URL = "https://api.union.example/report/event";
    public static final String CHANNEL_QUERY_URL = "https://api.union.example/channel/query";
    public static final String OPEN_ID_URL = "https://api.union.example/account/openid";
    public static final String COMMAND_URL = "https://api.union.example/command";
    public static final String VERSION_URL = "https://api.union.example/sdk/version";

    public static String encodeValue(String value) {
        // Null becomes "", so values can be joined into a query string without null checks.
        if (value == null) {
            return "";
        }
        try {
            // Spaces become + and non-ASCII characters become percent-encoded UTF-8 bytes, so "a
            // b" gives "a+b".
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // Java always supports UTF-8, so this fallback to the raw value is not expected to
            // run.
            return value;
        }
    }
}
