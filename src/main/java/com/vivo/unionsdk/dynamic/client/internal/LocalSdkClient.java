/*
 * Implements the SDK client inside the game's process mostly by delegating. Account actions go to
 * WebManager, which opens the login page with the app key and package name; channel info goes to
 * ChannelInfoManager; pay and order calls go to PayManager, which the constructor initializes. The
 * client itself keeps the app key from init and the last reported role info, and shows the exit
 * confirmation dialog.
 */
package com.vivo.unionsdk.dynamic.client.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.lifecycle.WebManager;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.pay.PayManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client that runs inside the game's own process: account and pay pages are web pages.
 */
public class LocalSdkClient implements ISdkClient {
    private static final String TAG = "LocalSdkClient";
    private static final String LOGIN_URL = "https://login.portal.example/union/login";

    /**
     * Set by init; login sends it as appId, so it is null if login runs first.
     */
    private String appKey;
    /**
     * Last role passed to reportRoleInfo; null until then.
     */
    private VivoRoleInfo roleInfo;

    LocalSdkClient(Context context) {
        // Calls init on the shared PayManager each time a client is built.
        PayManager.getInstance().init(context);
    }

    public VivoRoleInfo getRoleInfo() {
        return roleInfo;
    }

    @Override
    public void init(Context context, String appKey, Map<String, String> config, SdkInitCallback callback) {
        // The config is only logged; the callback fires at once on the calling thread.
        this.appKey = appKey;
        LOG.i(TAG, "init, appKey = " + appKey + ", config = " + config);
        if (callback != null) {
            callback.onInitFinished();
        }
    }

    @Override
    public void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        // The activity and callback are handed to WebManager unchanged.
        WebManager.getInstance().registerCallback(activity, callback);
    }

    @Override
    public void login(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        // The login URL carries appId and packageName as query params.
        params.put("appId", appKey);
        params.put("packageName", activity.getPackageName());
        WebManager.getInstance().openWebPage(activity, UrlHelpers.appendParams(LOGIN_URL, params), 0);
    }

    @Override
    public void getChannelInfo(ChannelInfoCallback callback) {
        // The callback is handed to ChannelInfoManager, which reports the channel info.
        ChannelInfoManager.getInstance().getCpChannelInfo(callback);
    }

    @Override
    public void queryMissOrderResult(String openId) {
        // The query result is not returned; it is left to PayManager.
        PayManager.getInstance().queryMissOrders(openId);
    }

    @Override
    public void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        // The context is not used here.
        PayManager.getInstance().setMissOrderHandler(handler);
    }

    @Override
    public void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        PayManager.getInstance().pay(activity, payInfo, callback);
    }

    @Override
    public void reportOrderComplete(List<String> transNos, boolean autoComplete) {
        // autoComplete is only logged; every given transNo goes to completeOrders either way.
        LOG.d(TAG, "reportOrderComplete, transNos = " + transNos + ", auto = " + autoComplete);
        PayManager.getInstance().completeOrders(transNos);
    }

    @Override
    public void reportRoleInfo(VivoRoleInfo roleInfo) {
        // Replaces any earlier role; getRoleInfo returns this object.
        this.roleInfo = roleInfo;
        LOG.i(TAG, "reportRoleInfo, " + roleInfo);
    }

    @Override
    public void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callback is first used here, when a button is pressed, so it must be
                        // non-null by then.
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
