/*
 * Registers the callbacks for server commands once per process; init checks a static flag under
 * the class lock, so repeated calls add nothing.
 */
package com.vivo.unionsdk.bootstrap;

import com.vivo.sdkplugin.callback.AuthenticStatusCallback;
import com.vivo.sdkplugin.callback.PayOrderInfoCallback;
import com.vivo.unionsdk.cmd.CommandClient;

/**
 * SDK 启动时的一次性准备: 注册服务端命令的回调
 */
public class SdkBootstrap {

    /**
     * Set before registering and never reset, so only the first init registers.
     */
    private static boolean started;

    public static synchronized void init() {
        if (!started) {
            started = true;
            CommandClient.getInstance().registerCallback(new AuthenticStatusCallback());
            CommandClient.getInstance().registerCallback(new PayOrderInfoCallback());
        }
    }
}
