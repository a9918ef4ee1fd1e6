/*
 * Collects device and environment facts, each through a static call that reads Build fields,
 * system services, resources or preferences. The calls that read the settings provider, telephony,
 * connectivity or locales catch failures and return a neutral value such as an empty string or
 * UNKNOWN. getDistinctId is the only one that writes: it keeps a random id in private preferences
 * so later calls return the same value.
 */
package com.nortalor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.TimeZone;
import java.util.UUID;

public class HyDeviceApis {

    /** 安装后生成并保存的唯一ID */
    public static String getDistinctId(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("nortalor", Context.MODE_PRIVATE);
        String id = sp.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, so the id is in memory at once, but a crash
            // right after could lose it and a new UUID would be made on the next call.
            sp.edit().putString("distinct_id", id).apply();
        }
        return id;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsType() {
        // A constant from NortaLorDefine, not a value read from the device.
        return NortaLorDefine.Type;
    }

    public static String getAndroidID(Activity activity) {
        try {
            String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null from the settings provider or any exception becomes an empty string, so this
            // never returns null.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenHeight(Activity activity) {
        // Pixel sizes from the current configuration, so height and width can swap when the device
        // rotates.
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceType(Activity activity) {
        // The size buckets rise from SMALL through NORMAL and LARGE to XLARGE, so LARGE and XLARGE
        // give Tablet, and the others, including UNDEFINED (0), give Phone.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
    }

    public static String getNetworkType(Activity activity) {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // No capabilities for the active network gives NONE.
            if (caps == null) {
                return "NONE";
            }
            // Checks run in order, so a network with both Wi-Fi and cellular reports WIFI; other
            // transports such as Bluetooth, and exceptions, end at UNKNOWN.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKNOWN";
    }

    public static String getCarrier(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing name, null or an exception all give an empty string.
            String name = tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** 时区偏移（小时） */
    public static double getZoneOffset() {
        // getOffset includes daylight saving at the current instant, so UTC+5:30 gives 5.5 and
        // Central European summer time gives 2.0.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    public static boolean getIsEmulator(Activity activity) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        // A name-based check: true when any of the three build fields contains one of these
        // markers; an emulator with none of them returns false.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    public static String getSystemLanguageType(Activity activity) {
        try {
            // Returns the user's first preferred locale as a BCP 47 tag such as en-US or
            // zh-Hans-CN; any failure gives an empty string.
            return activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        } catch (Exception e) {
            return "";
        }
    }
}
