/*
 * Reports the active connection as "none", "wifi", "mobile" or "other". No network, a network that
 * is not connected, and any exception all give "none".
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUnit {

    public static String getConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Connection types other than wifi and mobile, such as ethernet, are reported as
            // "other".
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
        } catch (Exception e) {
            LOG.e("NetworkUnit", "getConnectionType", e);
            return "none";
        }
    }
}
