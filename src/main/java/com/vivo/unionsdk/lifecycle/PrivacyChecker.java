package com.vivo.unionsdk.lifecycle;

import android.content.Context;

public class PrivacyChecker {

    private static final PrivacyChecker instance = new PrivacyChecker();

    public static PrivacyChecker getInstance() {
        return instance;
    }

    // the user agreed to the privacy terms, and the scene is not one refused for good (-1)
    public boolean isAllowed(Context context, int sceneType) {
        return PrivacyManager.getInstance().isPassed() && sceneType != -1;
    }
}
