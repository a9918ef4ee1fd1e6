/*
 * Reads values from the app's own manifest meta-data as strings, giving null when absent;
 * getChannelLabel is a fixed-key shortcut.
 */
package com.nordevik.android.platform.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class XMUtils {
    private static final String CHANNEL_LABEL_KEY = "CHANNEL_LABEL";

    /**
     * 读取application下的meta-data，没有时返回null
     */
    public static String getManifestMeta(Context context, String key) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application element declares no meta-data at all.
            if (app.metaData != null) {
                Object value = app.metaData.get(key);
                if (value != null) {
                    // Non-string values become text: meta-data declared as the integer 3 returns
                    // "3", a boolean true returns "true".
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and falls through to null, the same result as an absent key.
            SDKUtils.LogError("getManifestMeta " + key + ": " + e);
        }
        return null;
    }

    /**
     * 获取渠道标签
     */
    public static String getChannelLabel(Context context) {
        return getManifestMeta(context, CHANNEL_LABEL_KEY);
    }
}
