/*
 * Tracks whether the privacy check has passed and, once it has, reports the result and starts the
 * work that waited on it. onPrivacyPassed sets the passed flag and reports one of two events,
 * depending on whether PrivacyChecker allows the current scene. It clears the session when the
 * scene is not allowed, and then runs doPassAction, which requests the model-list config, may
 * start the dynamic-load version check and resumes an auto-login session. The passed flag, fail
 * code and scene type live in the single instance, and setFailCode only takes effect while passed
 * is false.
 */
package com.vivo.unionsdk.lifecycle;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPrefs;
import com.vivo.unionsdk.config.UnionConfigManager;
import com.vivo.unionsdk.sdk.version.installer.DynamicLoadInstaller;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

public class PrivacyManager {

    /**
     * The holder class creates the instance on the first getInstance call, guarded by class
     * initialisation.
     */
    private static class PrivacyManagerHolder {
        public final static PrivacyManager instance = new PrivacyManager();
    }

    public static PrivacyManager getInstance() {
        return PrivacyManagerHolder.instance;
    }
    /**
     * Starts true, so isPassed reports true until updatePassState sets it false.
     */
    private boolean passed = true;
    /**
     * Sent as the value of event 142 when the scene is not allowed; it stays 1 unless setFailCode
     * runs while passed is false.
     */
    private int failCode = 1;
    private int sceneType = 1;

    private void loadModelList(final Context context) {
        // vivo devices use the H5 list and others the APK list; the result is saved under that
        // same key.
        final String modelListKey = Helpers.isVivoMobile() ? "H5ModelList" : "APKModelList";
        final UnionConfigManager configManager = UnionConfigManager.getInstance();
        configManager.requestConfig(context.getPackageName(), new UnionConfigManager.ConfigCallback() {

            @Override
            public void onConfigUpdated() {
                String modelList = configManager.getConfig(modelListKey, "");
                // This is a substring match: a list containing "all" or the product name gives
                // true, and an empty or missing list gives false.
                boolean inModelList = !TextUtils.isEmpty(modelList) && (modelList.contains("all")
                        || modelList.contains(Device.getProductName()));
                SdkPrefs.getInstance(context).saveModelFlag(modelListKey, inModelList);
            }
        });
    }

    public boolean isPassed() {
        return this.passed;
    }

    public void updatePassState(boolean enable, int sceneType) {
        this.passed = enable;
        // Once sceneType holds -1 it is never replaced, so later calls change only passed.
        if (this.sceneType != -1) {
            this.sceneType = sceneType;
        }
    }

    public void doPassAction(Context context) {
        if (context != null) {

            loadModelList(context);

            //judge wether adapter the version of app
            boolean useSdkLoad = TextUtils.equals(UnionConfigManager.getInstance().getConfig("useSdkLoad", "1"), "1");
            // A missing or unparsable loadMinVer falls back to 23; with that default on API 22 the
            // version check is skipped.
            int minSdkVersion = Helpers.stringToInt(UnionConfigManager.getInstance().getConfig("loadMinVer", String.valueOf(23)), 23);
            if (Helpers.isThirdApp() && useSdkLoad && Build.VERSION.SDK_INT >= minSdkVersion && !Helpers.isVivoMobile()) {
                DynamicLoadInstaller.checkVersionInfo(context);
            }
            LOG.d("PrivacyManager", "doPassAction, request config, isVivoMobile:" + Helpers.isVivoMobile());
            // A session starts only if autoLogin was set earlier, and its boolean value is passed
            // to startSession.
            if (SdkSession.getInstance().autoLogin != null) {
                SdkSession.getInstance().startSession(context, SdkSession.getInstance().autoLogin.booleanValue(), null);
            }
        } else {
            LOG.e("PrivacyManager", "doPassAction, context is null!");
        }
    }

    public void onPrivacyPassed(Context context) {
        this.passed = true;
        Context appContext = context.getApplicationContext();
        if (PrivacyChecker.getInstance().isAllowed(context, this.sceneType)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("startTime", String.valueOf(System.currentTimeMillis()));
            map.put("key", "108");
            map.put("value", "--");
            EventReporter.reportDefault(map, appContext, 1, appContext.getPackageName(), null);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("key", "142");
            map.put("value", String.valueOf(this.failCode));
            EventReporter.reportDefault(map, context, this.sceneType, context.getPackageName(), null);
        }
        // When the scene is not allowed, the session is cleared before doPassAction runs, and
        // doPassAction may start a new one if autoLogin is set.
        if (!PrivacyChecker.getInstance().isAllowed(context, this.sceneType)) {
            SdkSession.getInstance().clearSession();
        }
        LOG.d("PrivacyManager", "doPassAction is pass..");
        doPassAction(context);
    }

    public void setFailCode(int failCode) {
        if (!this.passed) {
            this.failCode = failCode;
        }
    }
}
