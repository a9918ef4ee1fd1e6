package com.vivo.unionsdk;

import android.text.TextUtils;

public class ActivityFilter {

    // the game's own activities are allowed; the sdk's pages are not
    public static boolean isAllowedActivity(String className) {
        return !TextUtils.isEmpty(className) && !className.startsWith("com.vivo.unionsdk.");
    }
}
