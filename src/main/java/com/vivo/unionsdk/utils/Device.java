/*
 * Static helpers for device data: the model name, the IMEI with an empty-string fallback, and
 * whether the dynamic client is running. The vaid/oaid pair is built once per process, saved to
 * the sdk prefs and cached in a static field.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPrefs;
import com.vivo.unionsdk.config.OaidInfo;
import com.vivo.unionsdk.dynamic.client.internal.DynamicClientManager;
import com.vivo.unionsdk.open.IdInfo;

import java.util.UUID;

public class Device {

    /**
     * Filled in on the first call that has a non-null context and reused after that; the
     * synchronized getter guards it.
     */
    private static IdInfo ids;

    public static String getProductName() {
        return Build.MODEL;
    }

    /**
     * 采集设备标识并保存: vaid 为按开发者区分的 ANDROID_ID, oaid 为本机生成后保存的匿名标识
     */
    public static synchronized IdInfo getDeviceAvalidIds(Context context) {
        // With a null context, the current cache is returned, which is null if nothing has been
        // cached yet.
        if (ids == null && context != null) {
            SdkPrefs prefs = SdkPrefs.getInstance(context);
            String vaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String oaid = prefs.getString("oaid", "");
            // The random oaid is created only when prefs hold none, so the same value is reused on
            // later launches.
            if (TextUtils.isEmpty(oaid)) {
                oaid = UUID.randomUUID().toString();
            }
            prefs.edit();
            prefs.putString("oaid", oaid);
            // A null ANDROID_ID is stored, and passed to OaidInfo, as an empty string.
            prefs.putString("vaid", vaid == null ? "" : vaid);
            prefs.commit();
            ids = new OaidInfo(oaid, vaid == null ? "" : vaid);
        }
        return ids;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            LOG.e("Device", "getImei", e);
            return "";
        }
    }

    // the dynamic host collects the device ids itself while it runs
    public static boolean needHostGetDeviceId() {
        return DynamicClientManager.getInstance().isRunning();
    }
}
