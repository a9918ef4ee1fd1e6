/*
 * Gives the package name of a passed context, through one lazily created shared instance.
 */
package com.gartavia.tools;

import android.content.Context;

public class JuHeAppInfo {

    private static JuHeAppInfo instance;

    public static JuHeAppInfo instance() {
        if (instance == null) {
            instance = new JuHeAppInfo();
        }
        return instance;
    }

    /**
     * Reads from the context passed in each call, not from a stored one.
     */
    public String getBundleId(Context context) {
        return context.getPackageName();
    }
}
