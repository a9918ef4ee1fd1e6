/*
 * Obtains the SDK client once by racing a worker-thread load against a five-second UI-thread
 * timeout. The worker may install a newer plugin version and build the client from it, or else
 * build the bundled ClientPolicyImpl client; the timeout builds the bundled client directly. Both
 * paths read and clear the shared callback field under this object's lock, so the callback fires
 * at most once, with result 0, 1 or 2 from the worker or 3 from the timeout. Each successful
 * policy creation also stores a degrade client for getDegradeClient.
 */
package com.vivo.unionsdk.sdk.init;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.config.UnionConfigManager;
import com.vivo.unionsdk.dynamic.client.internal.ClientPolicyImpl;
import com.vivo.unionsdk.dynamic.stability.StabilityRecorder;
import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.m.install.SdkInstaller;
import com.vivo.unionsdk.m.version.VersionInfo;
import com.vivo.unionsdk.m.version.VersionRegistry;
import com.vivo.unionsdk.sdk.version.installer.DynamicLoadInstaller;
import com.vivo.unionsdk.open.shared.IClientPolicy;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

class ClientLoader {

    public interface ClientLoadCallback {
        void onClientLoaded(ISdkClient client, int loadResult);
    }

    /**
     * Set to null by whichever path delivers first; every read and clear happens while holding
     * this object's monitor.
     */
    private ClientLoadCallback callback;
    private ISdkClient degradeClient;

    private ISdkClient createLocalClient(Context context, int appType) {
        IClientPolicy policy = new ClientPolicyImpl();
        this.degradeClient = policy.createDegradeClient(context);
        // takeActivityInfos hands out the cached activity infos only once, so a second client
        // creation in the same process receives an empty array.
        return policy.createClient(context, "4.8.1.0", SdkInitManager.getInstance().takeActivityInfos(context), appType);
    }

    void load(final Context context, ClientLoadCallback callback, final int appType) {
        this.callback = callback;

        // falls back to the local client if loading has not finished within 5 seconds
        final SafetyTask uiTask = new SafetyTask() {
            @Override
            public void doTask() {
                synchronized (ClientLoader.this) {
                    if (ClientLoader.this.callback != null) {
                        ClientLoader.this.callback.onClientLoaded(createLocalClient(context, appType),3);
                        ClientLoader.this.callback = null;
                    }
                }
            }
        };
        // Posted before the worker starts so that removeFromUiThread at the end of loading has a
        // pending task to cancel.
        ThreadUtils.runOnUiThread(5000L, uiTask);

        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                ClientLoader.this.loadClient(context, appType);
                // If the timeout already ran, the worker found the callback null and its client
                // was not delivered; otherwise this cancels the pending timeout.
                ThreadUtils.removeFromUiThread(uiTask);
            }
        });
    }

    private ISdkClient loadDynamicClient(Context context, VersionInfo version, int appType) throws Exception {
        // A failed install returns null, which loadClient records as result 2 and then replaces
        // with the bundled client.
        if (!SdkInstaller.installVersion(context, version)) {
            return null;
        }

        ClassLoader pluginClassLoader = SdkInstaller.loadPlugin(context, version);
        // With initialize set to false, the class's static setup waits until newInstance, which
        // needs a public no-argument constructor.
        IClientPolicy policy = (IClientPolicy) Class.forName("com.vivo.unionsdk.dynamic.client.internal.ClientPolicyImpl",
                false, pluginClassLoader).newInstance();
        this.degradeClient = policy.createDegradeClient(context);
        return policy.createClient(context, "4.8.1.0", SdkInitManager.getInstance().takeActivityInfos(context), appType);
    }

    public ISdkClient getDegradeClient(){
        return degradeClient;
    }
    private void loadClient(Context context, int appType) {
        // 0: dynamic client loaded, 1: local client used, 2: dynamic load failed
        int result = 1;
        VersionInfo version = null;
        ISdkClient client = null;
        String useSdkLoad = UnionConfigManager.getInstance().getConfig(
            "useSdkLoad", "1");
        int loadMinVer = Helpers.stringToInt(UnionConfigManager.getInstance().getConfig(
            "loadMinVer", String.valueOf(Build.VERSION_CODES.M)), Build.VERSION_CODES.M);
        // Dynamic loading runs only for third-party apps when useSdkLoad is "1" (its default) and
        // the API level reaches loadMinVer, which defaults to Android M (23), also when the
        // configured value does not parse.
        if (Helpers.isThirdApp() && TextUtils.equals(useSdkLoad,"1")
            && Build.VERSION.SDK_INT >= loadMinVer) {
            if(!Helpers.isVivoMobile()) {
                DynamicLoadInstaller.install(context);
            }
            version = VersionRegistry.getInstance(context).getLatest();
            if (version != null) {
                LOG.d("ClientLoader", "find new version, use version " + version.versionName);
                client = loadClientSafely(context, version, appType);
                // Example: a version is found but its load throws, so the client is null, result 2
                // is recorded, and the bundled client is still delivered below.
                result = (client == null ? 2 : 0);
                StabilityRecorder.record(context, result, version.versionName, 1);
            }
        }

        if (client == null) {
            LOG.d("ClientLoader", "no new version, use local version");
            client = createLocalClient(context, appType);
        }

        // Same lock as the timeout task, so only the first of the two deliveries reaches the
        // callback.
        synchronized (this) {
            ClientLoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onClientLoaded(client, result);
                this.callback = null;
            }
        }
    }

    /**
     * Catching Throwable means class-loading errors such as NoClassDefFoundError are reported and
     * turned into the local fallback instead of ending the worker task.
     */
    private ISdkClient loadClientSafely(Context context, VersionInfo version, int appType) {
        try {
            return loadDynamicClient(context, version, appType);
        } catch (Throwable throwable) {
            StabilityReporter.getInstance().report(throwable, false);
            return null;
        }
    }
}
