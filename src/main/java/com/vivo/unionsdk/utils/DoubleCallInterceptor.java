package com.vivo.unionsdk.utils;

import java.util.HashMap;

public class DoubleCallInterceptor {

    private static final HashMap<String, Long> lastCalls = new HashMap<>();

    // true when the same key was seen less than a second ago
    public static synchronized boolean intercept(String key) {
        long now = System.currentTimeMillis();
        Long last = lastCalls.put(key, now);
        return last != null && now - last < 1000;
    }
}
