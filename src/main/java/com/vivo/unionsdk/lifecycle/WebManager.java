/*
 * Keeps SDK state tied to the host app's activities: the login result, account callbacks per
 * activity class, the top allowed activity and which activity classes are resumed. init stores the
 * application context and registers lifecycle callbacks that keep topActivity, activityStates and
 * the callback map current. notifyLoginResult saves the login flag and user id, then delivers the
 * outcome to every registered callback and reports it through EventReporter. openWebPage launches
 * a web page through JumpUtils and prefers the tracked top activity over the caller. All of this
 * state lives in one lazily created instance.
 */
package com.vivo.unionsdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.ActivityFilter;
import com.vivo.unionsdk.LoginStore;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.dynamic.client.internal.DynamicClientManager;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class WebManager {

    private static WebManager instance;

    private Context context;

    private String packageName;

    private int appType;

    private LoginResult loginResult;

    /**
     * Last resumed activity that ActivityFilter allows; it is cleared when that activity is
     * destroyed.
     */
    private Activity topActivity = null;

    /**
     * Maps an activity class name to true while it is resumed and to false after a pause; entries
     * are never removed.
     */
    private HashMap<String, Boolean> activityStates = new HashMap<>();

    /**
     * Keyed by activity class canonical name, so registering twice for one class keeps only the
     * last callback; the map is created on the first registration.
     */
    private HashMap<String, VivoAccountCallback> callbacks;
    /**
     * Set true only by onActivityResumed for an allowed activity; every other callback sets it
     * false, except a resume of a filtered-out activity.
     */
    private boolean inForeground;

    public LoginResult getLoginResult() {
        return this.loginResult;
    }

    /**
     * True when any tracked activity class has been resumed and not yet paused.
     */
    public boolean hasActiveActivity() {
        return activityStates.containsValue(true);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    public void init(Context context, VivoConfigInfo configInfo) {
        // Only a different application context re-initialises, and each time that happens another
        // set of lifecycle callbacks is registered.
        if (this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            this.packageName = this.context.getPackageName();
            this.appType = configInfo.getAppType();
            LOG.i("WebManager",
                    "CP invoke init, pkg = " + packageName + "  appType = " + appType + ", sdkVersion = 4.8.1.0, hostVersion = " + DynamicClientManager.getInstance().getHostVersion());
            // The application context must be an Application instance, otherwise this cast throws
            // ClassCastException.
            Application application = (Application) this.context;
            registerLifecycle(application);
        } else {
            LOG.w("WebManager", "Example sdk has initailed!");
        }
    }

    public void registerCallback(Activity activity, VivoAccountCallback callback) {
        // A null activity is ignored, and in that case no map is created.
        if (activity != null) {
            if (callbacks == null) {
                callbacks = new HashMap<>();
            }
            callbacks.put(activity.getClass().getCanonicalName(), callback);

        }
    }

    public void notifyLoginResult(int status, LoginResult result, int errorCode) {

        if (context != null) {
            // The flag is true only for status 0 with a non-null result; commit writes it
            // synchronously.
            boolean login = status == 0 && result != null;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("com.vivo.unionsdk.IS_LOGIN", login).commit();
        }
        if (result != null) {
            // 将UserId保存到本地
            LoginStore.getInstance(context).save(result.getUserId());
        }


        if (callbacks != null) {
            for (Map.Entry<String, VivoAccountCallback> entry : callbacks.entrySet()) {
                VivoAccountCallback callback = entry.getValue();
                if (callback != null) {
                    String callbackKey = "";
                    if (entry.getKey() != null) {
                        callbackKey = entry.getKey();
                        LOG.d("WebManager", "callbackKey = " + callbackKey);
                    }

                    LOG.d("WebManager", "callback = " + callback.toString());
                    // Status 0 with a result means login and status 2 means logout; anything else,
                    // including status 0 with a null result, is handled as a cancel.
                    if (status == 0 && result != null) {
                        callback.onVivoAccountLogin(result.getNickname(), result.getOpenId(), result.getAuthToken());
                        try {
                            // Callbacks registered for PluginActivity still receive the login
                            // callback but send no report.
                            if (TextUtils.equals(PluginActivity.class.getCanonicalName(), callbackKey)) {
                                LOG.d("WebManager", "callbackKey = " + callbackKey + ", no need to cal");
                                continue;
                            }
                        } catch (Throwable e) {
                        }
                        // One report goes out per registered callback that is not
                        // PluginActivity's, so several registered activities produce several
                        // reports.
                        reportLogin(status, result.getUserId(), result.getAuthToken());
                    } else if (status == 2) {
                        // Logouts are passed to the callback but not reported.
                        callback.onVivoAccountLogout(errorCode);
                    } else {
                        callback.onVivoAccountLoginCancel();
                        try {
                            if (TextUtils.equals(PluginActivity.class.getCanonicalName(), callbackKey)) {
                                LOG.d("WebManager", "callbackKey = " + callbackKey + ", no need to cal");
                                continue;
                            }
                        } catch (Throwable e) {
                        }

                        reportLogin(status, null, null);
                    }
                }
            }
        }
    }

    private void reportLogin(int status, String userId, String authToken) {
        // Maps status 0 to "0", status 2 to null and any other status to "1"; for example, a
        // cancel with status 1 reports "1".
        String result = status == 0 ? "0" : status == 2 ? null : "1";
        HashMap<String, String> params = new HashMap<>();
        params.put("key", "197");
        params.put("custom1", result);
        params.put("custom2", "5");
        EventReporter.reportWithTag(params, this.context, this.appType, this.packageName, userId, authToken);

    }

    public void reportAccountState(String openId) {
        // An empty or null openId reports "1", and any other value reports "0".
        String state = TextUtils.isEmpty(openId) ? "1" : "0";
        EventReporter.track(this.context, "9034", state);
    }


    public void openWebPage(Activity activity, String url, int type) {
        // URLs that URLUtil does not treat as network URLs are dropped with no action or error.
        if (URLUtil.isNetworkUrl(url)) {
            collectDeviceIds(activity);
            HashMap<String, String> params = new HashMap<>();
            params.put("j_type", String.valueOf(1001));
            params.put("webUrl", url);
            params.put("pageType", String.valueOf(type));
            Activity openWebActivity = null;
            // The jump starts from the last resumed allowed activity when one is tracked, while
            // the package name still comes from the caller's activity.
            if (topActivity != null) {
                openWebActivity = topActivity;
            } else {
                openWebActivity = activity;
            }
            JumpUtils.jumpToClientActivity(openWebActivity, "sdkjump://jump.example/openjump", activity.getPackageName(), params);
        }
    }

    private void collectDeviceIds(Context context) {

        try {
            // Device ids are gathered here only when the host is not expected to collect them; any
            // failure is logged and swallowed, so the page still opens.
            if (!Device.needHostGetDeviceId()) {
                //sdk 自己采集
                Device.getDeviceAvalidIds(context.getApplicationContext());
            }
        } catch (Throwable e) {
            LOG.e("WebManager", "error", e);
        }
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    private void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                inForeground = false;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                inForeground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only activities that ActivityFilter allows become topActivity or are marked
                // active.
                if (ActivityFilter.isAllowedActivity(activity.getClass().getCanonicalName())) {
                    topActivity = activity;
                    inForeground = true;
                    activityStates.put(activity.getClass().getCanonicalName(), true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A pause marks the class inactive whether or not it passed the filter.
                inForeground = false;
                activityStates.put(activity.getClass().getCanonicalName(), false);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                inForeground = false;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                inForeground = false;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                inForeground = false;
                // Cleared only when the destroyed activity is the tracked one, so destroying any
                // other activity leaves topActivity in place.
                if (topActivity == activity) {
                    topActivity = null;
                }
                if (callbacks != null) {
                    // The callback is removed by class name, so it is dropped even if another
                    // instance of the same class is still alive.
                    callbacks.remove(activity.getClass().getCanonicalName());
                }
            }
        });
    }
}
