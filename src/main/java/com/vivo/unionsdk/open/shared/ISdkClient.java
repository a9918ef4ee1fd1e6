package com.vivo.unionsdk.open.shared;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;

import java.util.List;
import java.util.Map;

/**
 * The sdk api as the game calls it. Calls made through the init proxy are queued until a client is
 * attached, so no method returns a value.
 */
public interface ISdkClient {
    void init(Context context, String appKey, Map<String, String> config, SdkInitCallback callback);

    void registerAccountCallback(Activity activity, VivoAccountCallback callback);

    void login(Activity activity);

    void getChannelInfo(ChannelInfoCallback callback);

    void queryMissOrderResult(String openId);

    void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler);

    void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback);

    void reportOrderComplete(List<String> transNos, boolean autoComplete);

    void reportRoleInfo(VivoRoleInfo roleInfo);

    void exit(Activity activity, VivoExitCallback callback);
}
