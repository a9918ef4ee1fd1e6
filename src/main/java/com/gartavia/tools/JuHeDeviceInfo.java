/*
 * Gathers carrier name, network type, Wi-Fi MAC and IMEI through one shared instance. Each read
 * sits in its own try block, so one failing read cannot affect another, and every failure is
 * logged under the kxd tag.
 */
package com.gartavia.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.NetworkInterface;

// Device values for the ad reports; "" when a value or its permission is missing
public class JuHeDeviceInfo {

    private static JuHeDeviceInfo instance;

    public static JuHeDeviceInfo instance() {
        if (instance == null) {
            instance = new JuHeDeviceInfo();
        }
        return instance;
    }

    // Carrier name of the SIM
    public String getNetIsp(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Empty when the SIM reports no name.
            return orEmpty(tm.getSimOperatorName());
        } catch (Exception e) {
            Log.d("kxd", "getNetIsp " + e);
            return "";
        }
    }

    // "wifi" or "mobile" for the active network, "none" without one
    public String getNetworkStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Connected Wi-Fi gives "wifi"; every other connected type, such as Ethernet, is
            // reported as "mobile".
            return info == null || !info.isConnected() ? "none" : (info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
        } catch (Exception e) {
            Log.d("kxd", "getNetworkStatus " + e);
            // Only an exception gives empty here, unlike the "none" returned when there is no
            // network.
            return "";
        }
    }

    public String getMacAddr(Context context) {
        try {
            // Only the wlan0 interface is read; a device without it gives empty.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Two lowercase hex digits per byte, joined by colons; negative bytes print as
                // unsigned, so the bytes 2, 0, -85 give 02:00:ab.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.d("kxd", "getMacAddr " + e);
            return "";
        }
    }

    public String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this call throws, and the result is empty.
            return orEmpty(tm.getImei());
        } catch (Exception e) {
            Log.d("kxd", "getImei " + e);
            return "";
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
