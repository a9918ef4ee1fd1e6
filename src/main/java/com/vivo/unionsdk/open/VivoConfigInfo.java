/*
 * Init settings for the sdk. Only the debug flag comes from the constructor, while appType and
 * passPrivacy keep their defaults; appendToMap writes all three into a request map as strings.
 */
package com.vivo.unionsdk.open;

import java.util.Map;

public class VivoConfigInfo {
    private int appType = 1;
    private boolean passPrivacy = true;
    private boolean debug;
    private SdkInitCallback initCallback;

    public VivoConfigInfo(boolean debug) {
        this.debug = debug;
    }

    public int getAppType() {
        return appType;
    }

    public boolean isPassPrivacy() {
        return passPrivacy;
    }

    public SdkInitCallback getInitCallback() {
        return initCallback;
    }

    public void setInitCallback(SdkInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    /**
     * Overwrites keys with the same names; for example, debug false with the defaults gives
     * appType "1", passPrivacy "true" and isDebug "false".
     */
    public void appendToMap(Map<String, String> map) {
        map.put("appType", String.valueOf(appType));
        map.put("passPrivacy", String.valueOf(passPrivacy));
        map.put("isDebug", String.valueOf(debug));
    }
}
