/*
 * Logging helpers under one tag, plus a wrapper that reads a value from an XML file in assets.
 */
package com.nordevik.android.platform.utils;

import android.content.Context;
import android.util.Log;

import com.gartavia.utils.JuHeXmlTools;

public class SDKUtils {
    private static final String TAG = "SDKUtils";

    /**
     * Gates LogInfo only; LogError always writes.
     */
    public static boolean isOpenLog = true;

    public static void LogInfo(String msg) {
        if (isOpenLog) {
            // String.valueOf logs a null msg as the text null instead of passing null to Log.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void LogError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * 读取assets下xml配置，没有时返回null
     */
    public static String readXmlConfig(Context context, String file, String key) {
        // A missing file, a missing key and a parse error all come back as null.
        try {
            return JuHeXmlTools.readXmlMsg(context, file, key);
        } catch (Exception e) {
            LogError("readXmlConfig " + file + " " + key + ": " + e);
            return null;
        }
    }
}
