/*
 * Reports a plugin load result as event 9002 with version, result and type; only a result of 0
 * also tells DynamicClientManager which version loaded.
 */
package com.vivo.unionsdk.dynamic.stability;

import android.content.Context;

import com.vivo.unionsdk.dynamic.client.internal.DynamicClientManager;
import com.vivo.unionsdk.report.EventReporter;

/**
 * 上报插件版本的加载结果: 0 加载成功, 2 加载失败
 */
public class StabilityRecorder {

    public static void record(Context context, int result, String versionName, int type) {
        if (result == 0) {
            DynamicClientManager.getInstance().onClientLoaded(versionName);
        }
        EventReporter.track(context, "9002", versionName, String.valueOf(result), String.valueOf(type));
    }
}
