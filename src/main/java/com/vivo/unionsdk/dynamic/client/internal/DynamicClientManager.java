package com.vivo.unionsdk.dynamic.client.internal;

import com.vivo.unionsdk.sdk.init.SdkInitManager;
import com.vivo.unionsdk.sdk.init.SharedClassLoader;

public class DynamicClientManager {

    private static final DynamicClientManager instance = new DynamicClientManager();
    /**
     * This is set by onClientLoaded, but getHostVersion returns it only while a plugin client is
     * running.
     */
    private String hostVersion = "";

    public static DynamicClientManager getInstance() {
        return instance;
    }

    // true while the sdk client in use comes from a downloaded plugin
    public boolean isRunning() {
        return SdkInitManager.getInstance().getClientClassLoader() instanceof SharedClassLoader;
    }

    // version of the running plugin, "" when the local client runs
    public String getHostVersion() {
        return isRunning() ? hostVersion : "";
    }

    /**
     * This only records the version. Whether it is reported depends on isRunning when
     * getHostVersion is read.
     */
    public void onClientLoaded(String versionName) {
        this.hostVersion = versionName;
    }
}
