/*
 * Thin wrappers over android.util.Log that add a fixed prefix to each tag. String.valueOf turns a
 * null message into the text "null" before it is logged.
 */
package com.vivo.unionsdk.utils;

import android.util.Log;

public class LOG {

    /**
     * Put in front of every tag, so tag "Device" is logged as this prefix followed by "Device".
     */
    private static final String PREFIX = "VivoUnionSDK.";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
