/*
 * Static facade the game calls. initSdk sets up the login reporter, the init manager, the web
 * layer and the channel reader. Every other method forwards to the proxy client held by
 * SdkInitManager. According to ISdkClient's note, calls made through that proxy are queued until a
 * client is attached, which is why none of these methods returns a value.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import com.vivo.sdkplugin.account.LoginReporter;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.lifecycle.WebManager;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.sdk.init.SdkInitManager;

import java.util.List;

public class VivoUnionSDK {

    public static void initSdk(Context context, String appId, boolean isDebug) {
        // One config built from isDebug is shared by SdkInitManager and WebManager, so both see
        // the same debug flag and init callback slot.
        VivoConfigInfo configInfo = new VivoConfigInfo(isDebug);
        LoginReporter.getInstance().init(context);
        SdkInitManager.getInstance().init(context, appId, configInfo);
        WebManager.getInstance().init(context, configInfo);
        ChannelInfoManager.getInstance().init(context);
    }

    /**
     * Looked up on every call instead of being cached, so each method uses whatever proxy
     * SdkInitManager holds at that moment.
     */
    private static ISdkClient client() {
        return SdkInitManager.getInstance().getProxyClient();
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        client().registerAccountCallback(activity, callback);
    }

    public static void login(Activity activity) {
        client().login(activity);
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        client().getChannelInfo(callback);
    }

    public static void queryMissOrderResult(String openId) {
        client().queryMissOrderResult(openId);
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        client().registerMissOrderEventHandler(context, handler);
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        client().payV2(activity, payInfo, callback);
    }

    public static void reportOrderComplete(List<String> transNos, boolean autoComplete) {
        client().reportOrderComplete(transNos, autoComplete);
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        client().reportRoleInfo(roleInfo);
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        client().exit(activity, callback);
    }
}
