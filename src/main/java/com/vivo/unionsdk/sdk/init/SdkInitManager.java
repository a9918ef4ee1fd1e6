/*
 * Holds the process-wide SDK state. Callers get a dynamic proxy of ISdkClient that queues each
 * accepted method call in callQueue and logs a delay warning while sdkClient is still null. init
 * runs once, guarded by appContext: it sets up config, privacy state, the proxy and the HTTPS
 * hostname policy, then starts ClientLoader with an InitLoadCallback. takeActivityInfos hands out
 * the activity cache to a single caller, and doDegrade passes the degrade client and merged config
 * to the queue's degrade step.
 */
package com.vivo.unionsdk.sdk.init;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.dynamic.stability.metrics.LoadTimer;
import com.vivo.unionsdk.config.UnionConfigManager;
import com.vivo.unionsdk.lifecycle.PrivacyManager;
import com.vivo.unionsdk.lifecycle.state.recorder.ActivityInfoCache;
import com.vivo.unionsdk.sdk.init.queue.CallQueue;
import com.vivo.unionsdk.sdk.init.queue.QueuedCall;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.bootstrap.SdkBootstrap;
import com.vivo.unionsdk.net.DefaultHostnameVerifier;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.DoubleCallInterceptor;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SdkInitManager {

    private static class SingletonHolder {
        private static final SdkInitManager instance = new SdkInitManager();
    }

    /**
     * Methods in singleCallApis are dropped when DoubleCallInterceptor flags a repeat;
     * deviceIdApis holds those plus recharge, paySign and payWithhold, each of which fetches
     * device ids before queueing.
     */
    private static final Set<String> singleCallApis = new HashSet<>();
    private static final Set<String> deviceIdApis = new HashSet<>();

    static {
        singleCallApis.add("payV2"); // 支付接口
        singleCallApis.add("payV2Now"); // 支付接口
        singleCallApis.add("login"); // 登录接口
        singleCallApis.add("doCall"); // 通用调用接口


        deviceIdApis.addAll(singleCallApis);
        deviceIdApis.add("recharge"); // 游戏充值
        deviceIdApis.add("paySign"); // 签约接口
        deviceIdApis.add("payWithhold"); // 自动扣费签约接口
    }

    /**
     * Not assigned in this class; while it is null the proxy logs a delay warning and
     * getClientClassLoader falls back to this class's loader.
     */
    ISdkClient sdkClient;
    SdkInitCallback initCallback;
    private Context appContext;
    /**
     * Holds 1 until init copies the config's app type; the proxy passes it to PrivacyManager when
     * onPrivacyAgreed arrives.
     */
    private int appType = 1;

    private ISdkClient proxyClient;
    ISdkClient degradeClient;

    /**
     * Delegate used by the installed default verifier for any host that is not blacklisted.
     */
    private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier(false);
    final Map<String, String> configMap = new HashMap<>();
    final CallQueue callQueue = new CallQueue();
    private ActivityInfoCache activityCache;

    private SdkInitManager() {
        activityCache = new ActivityInfoCache();
    }

    private ISdkClient createProxyClient() {
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // A repeat of a single-call API flagged by the interceptor is logged and dropped
                // without being queued.
                if (singleCallApis.contains(method.getName()) && DoubleCallInterceptor.intercept(method.toGenericString())) {
                    LOG.e("SdkInitManager", "[Client]Ignored! invoke sdk api more than once in 1S : " + method.toGenericString());
                } else {
                    LOG.d("SdkInitManager", "[Client]enqueue sdk api : " + method.toGenericString() + ", is dynamic = " + Helpers.isDynamicEnv());
                    // Privacy state is updated at once, while the call itself is still queued like
                    // any other.
                    if (TextUtils.equals("onPrivacyAgreed", method.getName())) {
                        PrivacyManager.getInstance().updatePassState(true, appType);
                    }

                    if (deviceIdApis.contains(method.getName())) {
                        Device.getDeviceAvalidIds(appContext);
                    }
                    callQueue.enqueue(new QueuedCall(method, args));
                    if (sdkClient == null) {
                        LOG.w("SdkInitManager", "[Client]Delay invoke sdk api because sdk is being init : " + method.toGenericString());
                    }
                }

                // Every proxied method returns null, so ISdkClient methods reached through the
                // proxy must be void or return a reference type; a primitive return type would
                // fail on unboxing.
                return null;
            }
        };
        Class[] clazz = new Class[]{ISdkClient.class};
        // Defined in this class's loader, the same loader getClientClassLoader returns before
        // sdkClient is set.
        return (ISdkClient) Proxy.newProxyInstance(SdkInitManager.class.getClassLoader(),
                clazz, invocationHandler);
    }

    public static SdkInitManager getInstance() {
        return SingletonHolder.instance;
    }

    public ISdkClient getProxyClient() {
        // Created lazily without synchronization; init calls this before loading starts so calls
        // made during loading are queued.
        if (this.proxyClient == null) {
            this.proxyClient = createProxyClient();
        }

        return this.proxyClient;
    }

    public ClassLoader getClientClassLoader(){
        return sdkClient == null ? SdkInitManager.class.getClassLoader() : sdkClient.getClass().getClassLoader();
    }
    private void configureHostnameVerifier(Context context) {
        try {
            String hostBlockSwitch = UnionConfigManager.getInstance().getConfig("hostBlockSwitch", "false");
            if(!TextUtils.equals(hostBlockSwitch, "false")) {
                String packageName = context.getPackageName();
                String packages = UnionConfigManager.getInstance().getConfig("hostBlockPackages", "");
                // The verifier is installed only when hostBlockSwitch is anything other than
                // "false" and hostBlockPackages contains this package name as a substring, for
                // example "a.b.game,c.d" matching package "a.b.game".
                if(packages.contains(packageName)) {
                    final String blackList = UnionConfigManager.getInstance().getConfig("hostBlackList", "");
                    // Replaces the default verifier for every HttpsURLConnection in the process,
                    // not only the SDK's own connections.
                    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // A host found anywhere in the configured blacklist string is refused
                            // before the delegate runs; an exception from the delegate also counts
                            // as a failed check.
                            if (!TextUtils.isEmpty(blackList) && blackList.contains(hostname)) {
                                LOG.e("SdkInitManager", "verify, is in the blacklist");
                                return false;
                            }
                            boolean result = false;
                            try {
                                result = hostnameVerifier.verify(hostname, session);
                            } catch (Exception e) {
                                LOG.e("SdkInitManager", "verify", e);
                            }
                            return result;
                        }
                    });
                }
            }
        } catch (Exception e3) {
            LOG.e("SdkInitManager", "SwitchPolicyManager", e3);
        }
    }

    public void init(Context context, String appKey, VivoConfigInfo configInfo) {
        // appContext serves as the initialized flag, so a later init call does nothing, even with
        // different arguments.
        if (this.appContext == null) {
            SdkBootstrap.init();
            UnionConfigManager.getInstance().init(context);
            LoadTimer timer = new LoadTimer();
            long now = System.currentTimeMillis();

            this.appContext = context.getApplicationContext();

            StabilityReporter.getInstance().init(context);
            if (activityCache != null) {
                activityCache.init(context);
            }
            // configInfo must be non-null; only the first init's configInfo is applied.
            configInfo.appendToMap(configMap);
            this.appType = configInfo.getAppType();
            PrivacyManager.getInstance().updatePassState(configInfo.isPassPrivacy(), configInfo.getAppType());
            getProxyClient();
            configureHostnameVerifier(context);
            ClientLoader loader = new ClientLoader();
            ClientLoader.ClientLoadCallback callback = new InitLoadCallback(this, loader, timer, now, context, appKey, configInfo);
            loader.load(context, callback, configInfo.getAppType());
            // Measures only the synchronous setup, since ClientLoader continues on a worker thread
            // and the UI thread.
            timer.elapsed = System.currentTimeMillis() - now;
        }
    }

    public void setInitCallback(SdkInitCallback callback) {
        this.initCallback = callback;
    }
    
    public void putConfig(String key, String value) {
        configMap.put(key, value);
    }
    
    public void doDegrade(Context context, String appKey, VivoConfigInfo configInfo) {
        configInfo.appendToMap(configMap);
        // Uses the degradeClient field, which this class never assigns, and passes a logging init
        // callback along with the caller's own callback from configInfo.
        callQueue.degrade(degradeClient, context, appKey, configMap, new SdkInitCallback() {
            @Override
            public void onInitFinished() {
                LOG.i("SdkInitManager", "doDegrade, degrade client init ok!");
            }
        }, configInfo.getInitCallback());
    }

    public void reportInit(Context context, String code, String errMsg) {
        HashMap<String, String> initEvent = new HashMap<>();
        initEvent.put("key", "380");
        initEvent.put("code", code);
        initEvent.put("reason", errMsg);
        // issuc is "0" only when code is "0"; any other code, null included, gives "1".
        initEvent.put("issuc", TextUtils.equals("0", code) ? "0" : "1");
        EventReporter.reportEvent(initEvent, context);
    }

    public SparseArray<ActivityInfo> takeActivityInfos(Context context) {
        SparseArray<ActivityInfo> infoArray;
        if (activityCache == null) {
            infoArray = new SparseArray<ActivityInfo>();
        } else {
            // Loads the cache, takes every entry and drops it, so only the first caller gets real
            // infos and each later call returns a new empty array.
            activityCache.ensureLoaded(context);
            infoArray = activityCache.takeAll();
            activityCache = null;
        }

        return infoArray;
    }
}
