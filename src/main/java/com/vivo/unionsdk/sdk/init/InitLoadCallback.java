/*
 * Finishes sdk start-up once ClientLoader reports back. On the UI thread it first stores the
 * degrade client. It then either falls back to degraded mode when no client loaded, or stores the
 * client and initializes it. When that client reports init finished, the manager's call queue is
 * attached to it, both init callbacks fire, and the init is reported with timing. It writes
 * SdkInitManager's package fields directly, so it depends on that manager's state.
 */
package com.vivo.unionsdk.sdk.init;

import android.content.Context;

import com.vivo.unionsdk.dynamic.stability.metrics.LoadTimer;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

class InitLoadCallback implements ClientLoader.ClientLoadCallback {
    private final SdkInitManager manager;
    private final ClientLoader loader;
    private final LoadTimer timer;
    private final long startTime;
    private final Context context;
    private final String appKey;
    private final VivoConfigInfo configInfo;

    InitLoadCallback(SdkInitManager manager, ClientLoader loader, LoadTimer timer, long startTime, Context context,
                     String appKey, VivoConfigInfo configInfo) {
        this.manager = manager;
        this.loader = loader;
        this.timer = timer;
        this.startTime = startTime;
        this.context = context;
        this.appKey = appKey;
        this.configInfo = configInfo;
    }

    @Override
    public void onClientLoaded(final ISdkClient client, final int loadResult) {
        // All of this runs on the UI thread, so the manager's fields are written there whatever
        // thread the loader reports from.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                // Stored before the null check, so the degrade client is recorded in both
                // branches.
                manager.degradeClient = loader.getDegradeClient();
                if (client == null) {
                    LOG.e("InitLoadCallback", "no client loaded, degrade");
                    manager.doDegrade(context, appKey, configInfo);
                    // A missing client is reported with "2"; on success the report carries the
                    // loader's result code instead.
                    manager.reportInit(context, "2", "client is null");
                    return;
                }
                manager.sdkClient = client;
                client.init(context, appKey, manager.configMap, new SdkInitCallback() {
                    @Override
                    public void onInitFinished() {
                        // Attached inside the init callback rather than right after client.init,
                        // so the queue meets the client only once the client reports finished.
                        manager.callQueue.attach(client);
                        notifyInitFinished();
                        // Timing: start is the loader timer's elapsed value and load is the
                        // milliseconds since startTime; for example, startTime 1000 and now 1450
                        // give load=450.
                        manager.reportInit(context, String.valueOf(loadResult),
                                "start=" + timer.elapsed + ", load=" + (System.currentTimeMillis() - startTime));
                    }
                });
            }
        });
    }

    private void notifyInitFinished() {
        LOG.i("InitLoadCallback", "sdk init finished");
        // The manager's callback runs before the one in the config, and each is skipped when null.
        if (manager.initCallback != null) {
            manager.initCallback.onInitFinished();
        }
        if (configInfo.getInitCallback() != null) {
            configInfo.getInitCallback().onInitFinished();
        }
    }
}
