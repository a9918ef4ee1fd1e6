/*
 * Fetches SDK configuration from the server and stores it through ConfigStore, then tells queued
 * callbacks that the configuration is ready. requestConfig queues the caller and skips the server
 * when the game is blacklisted or the refresh interval has not elapsed since the last successful
 * update; otherwise it calls requestFromServer. Every path ends in notifyCallbacks, which runs the
 * callbacks on the main thread and clears the list. init must run before any other call because it
 * creates the store, the list and the handler.
 */
package com.vivo.unionsdk.config;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.SdkPrefs;
import com.vivo.unionsdk.lifecycle.OpenIdManager;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataResult;
import com.vivo.unionsdk.network.HttpError;
import com.vivo.unionsdk.network.HttpRequester;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 与服务器同步获取配置的业务，主要为SDK提供相关配置
 */
public class UnionConfigManager {
    private Context context;

    /**
     * Refresh interval in minutes, used when the store holds no "interval" value.
     */
    private static long defaultIntervalMinutes = 60l;
    private static long minuteMillis = 60 * 1000l;
    private ConfigStore configStore;

    private List<ConfigCallback> callbacks;

    private boolean requesting;

    private UnionConfigManager() {
    }

    private static class InstanceHolder {
        private static final UnionConfigManager instance = new UnionConfigManager();
    }

    public static UnionConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private Handler handler;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        configStore = new ConfigStore(this.context);
        this.callbacks = new Vector<ConfigCallback>();
        handler = new Handler(Looper.getMainLooper());
    }

    public String getConfig(String key, String defaultValue) {
        return configStore.get(key, defaultValue);
    }

    /**
     * 判断黑名单并进行默认配置请求
     */
    public void requestConfig(String gamePkg, ConfigCallback callback) {
        LOG.i("UnionConfigManager", "gamePkg:" + gamePkg);
        if (null != callback) {
            callbacks.add(callback);
        }

        String interval = String.valueOf(defaultIntervalMinutes);
        String blacklist = "";
        boolean skipRequest = false;
        blacklist = configStore.get("blacklist", blacklist);
        // This is a substring match: a blacklist of "com.a.game,com.b" skips the gamePkg
        // "com.a.game".
        if (!TextUtils.isEmpty(gamePkg) && blacklist.contains(gamePkg)) {
            skipRequest = true;
            LOG.i("UnionConfigManager", "blackList app");
        }
        final long lastUpdateTime = SdkPrefs.getInstance(context).getLastUpdateTime();
        try {
            interval = configStore.get("interval", interval);
            // For example, an interval of "30" gives 30 × 60000 = 1,800,000 ms. A non-numeric
            // value throws, and the catch leaves skipRequest at the blacklist result.
            long intervalTime = (Integer.parseInt(interval)) * minuteMillis;
            LOG.i("UnionConfigManager", "commonConfig intervalTime : " + intervalTime);
            LOG.i("UnionConfigManager", "commonConfig lastUpdateTime : " + lastUpdateTime);
            LOG.i("UnionConfigManager", "commonConfig currentTime : " + System.currentTimeMillis());
            // Skips the request while still inside the interval after the last successful update;
            // a lastUpdateTime of 0 means the wait has long passed.
            if (intervalTime + lastUpdateTime > System.currentTimeMillis()) {
                skipRequest = true;
            }
        } catch (Exception e) {
            LOG.e("UnionConfigManager", "requestConfig: interval error " + e);
        }

        if (skipRequest) {
            notifyCallbacks();
        } else {
            // A lastUpdateTime of 0 means no fetch has succeeded yet, so callers wait for the
            // server; otherwise they are notified with the cached values first.
            if (lastUpdateTime != 0) {
                // 已有本地缓存，先用缓存通知回调
                notifyCallbacks();
            }
            requestFromServer(gamePkg);
        }
    }

    private void notifyCallbacks() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; clearing afterwards means each callback fires once per
                // notify.
                for (ConfigCallback callback : callbacks) {
                    callback.onConfigUpdated();
                }
                callbacks.clear();
            }
        });
    }

    // 配置更新回调
    public interface ConfigCallback {
        void onConfigUpdated();
    }

    private void requestFromServer(String gamePkg) {
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("configType", "sdk");
        headerParams.put("packageName", gamePkg);
        headerParams.put("supportDegradeVersion", "true");
        // The vaid header is sent only on Android 10 and later, read through a fresh store so the
        // value comes from prefs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            String vaid = new ConfigStore(context).get("vaid", "");
            headerParams.put("vaid", vaid);
        }
        headerParams.put("openid", OpenIdManager.getInstance(context).getOpenId());
        HttpRequester.request(SdkConstants.CONFIG_URL, headerParams,
                new DataLoadListener() {
                    @Override
                    public void onDataLoadFailed(HttpError error) {
                        LOG.i("UnionConfigManager", "requestDatas error :" + error.toString());
                        notifyCallbacks();
                        requesting = false;
                    }

                    @Override
                    public void onDataLoadSucceeded(DataResult dataResult) {
                        // Configs are saved only when the data is non-null. The update time is
                        // stamped only here on success, so a failed request leaves the interval
                        // check open to retry on the next call.
                        Map<String, String> configs = (Map<String, String>) dataResult.getData();
                        if (null != configs) {
                            configStore.saveAll(configs);
                        }
                        notifyCallbacks();
                        SdkPrefs.getInstance(context).setLastUpdateTime(System.currentTimeMillis());
                        requesting = false;
                    }
                },
                new ConfigParamsBuilder(context));
    }
}
