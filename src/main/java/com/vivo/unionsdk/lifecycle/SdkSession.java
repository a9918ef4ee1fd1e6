/*
 * Process-wide singleton holding per-session state: a pending auto-login flag, the real-name
 * result, pay info, and the face verification result with its time. Other classes set these
 * through setters and read them through getters, as RealNameHandler and FaceVerifyHandler do, and
 * clearSession resets them to the no-session values. It also starts the auto login, derives a
 * device digest and tells games from other apps.
 */
package com.vivo.unionsdk.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.vivo.unionsdk.lifecycle.state.GameLifecycleManager;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

/**
 * 当前会话的状态: 待执行的自动登录、服务端下发的实名认证结果和订单、人脸核验结果
 */
public class SdkSession {

    /**
     * Default when no server result has arrived; RealNameHandler reports it as unknown.
     */
    public static final int AUTHENTIC_NONE = -1;
    public static final int AUTHENTIC_NOT_REAL_NAME = 0;
    public static final int AUTHENTIC_REAL_NAME = 1;

    private static final SdkSession instance = new SdkSession();

    // login to run once privacy is passed; null when none is waiting
    public Boolean autoLogin;

    private int authenticResult = AUTHENTIC_NONE;
    private VivoPayInfo payInfo;
    /**
     * Not reset by clearSession; a faceVerifyTime of 0 marks it as absent.
     */
    private int faceVerifyResult;
    private long faceVerifyTime;

    private SdkSession() {
    }

    public static SdkSession getInstance() {
        return instance;
    }

    public void startSession(Context context, boolean autoLogin, Activity activity) {
        LOG.d("SdkSession", "startSession, autoLogin = " + autoLogin);
        if (!autoLogin) {
            return;
        }
        if (activity == null) {
            // Falls back to the context when it is an Activity, else to the activity
            // GameLifecycleManager reports as current.
            activity = context instanceof Activity ? (Activity) context : GameLifecycleManager.getInstance().getCurrentActivity();
        }
        if (activity != null) {
            VivoUnionSDK.login(activity);
        } else {
            LOG.w("SdkSession", "startSession, no activity to login");
        }
    }

    public void clearSession() {
        LOG.d("SdkSession", "clearSession");
        autoLogin = null;
        authenticResult = AUTHENTIC_NONE;
        payInfo = null;
        // Zeroing the time is enough, since FaceVerifyHandler checks the time before reading the
        // result.
        faceVerifyTime = 0;
    }

    /**
     * @param result 0 未实名, 1 已实名; 其他值为查询失败
     */
    public void setAuthenticResult(int result) {
        this.authenticResult = result;
    }

    public int getAuthenticResult() {
        return authenticResult;
    }

    public void setPayInfo(VivoPayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public VivoPayInfo getPayInfo() {
        return payInfo;
    }

    public void setFaceVerifyResult(int retCode) {
        this.faceVerifyResult = retCode;
        // Stamped with wall-clock time, which is non-zero and marks a result as present.
        this.faceVerifyTime = System.currentTimeMillis();
    }

    public int getFaceVerifyResult() {
        return faceVerifyResult;
    }

    // 0 when no face verification has been made in this session
    public long getFaceVerifyTime() {
        return faceVerifyTime;
    }

    // digest of the device build: the same on every call for this device
    public String getFingerCode() {
        // Fields are joined with | so the same build values always give the same digest, e.g. two
        // calls on one device return equal strings.
        return Helpers.sha256(Build.FINGERPRINT + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.HARDWARE);
    }

    // 2 for an app whose manifest names another category than game, else 1 (a game)
    public static int getAppType(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // CATEGORY_UNDEFINED counts as a game; e.g. CATEGORY_AUDIO gives 2.
            boolean other = info.category != ApplicationInfo.CATEGORY_UNDEFINED && info.category != ApplicationInfo.CATEGORY_GAME;
            return other ? 2 : 1;
        } catch (Exception e) {
            // A package that cannot be found also falls back to 1.
            LOG.e("SdkSession", "getAppType", e);
            return 1;
        }
    }
}
