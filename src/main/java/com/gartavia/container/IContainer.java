/*
 * Contract for a channel adapter that JuHeSdk drives. Each lifecycle method receives the matching
 * activity event one-to-one. Channel actions report back through the callbacks they are given
 * rather than through return values.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

public interface IContainer {
    String getChannelSdkVersion();

    void doChannelInit(Activity activity, OnInitCallBack cb);

    /**
     * A success must carry the ChannelUserInfo that JuHeSdk sends to the server for verification.
     */
    void doChannelLogin(OnChannelLoginCallback cb);

    void doChannelSwitchAccount(OnLogoutCallBack logoutcb);

    void doChannelLogout(OnLogoutCallBack logoutcb);

    void doChannelShowGameCenter();

    void doChannelShowFloat();

    void doChannelHideFloat();

    /**
     * JuHeSdk calls this only after the JuHe order exists, so the JuHe order id in payInfo is
     * already set.
     */
    void doChannelPay(JuHePayInfo payInfo, OnPayCallBack cb);

    /**
     * dataType is the game's own type string, for example one of the JuHeConstants role data
     * types.
     */
    void doChannelSubmitGameData(JuHeGameData gameData, String dataType);

    void doChannelAppExit(OnAppExitCallBack exit);

    void doChannelShowFloat(Activity activity);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent data);

    void onBackPressed(Activity activity);

    void doChannelShiMing(int flag, OnShiMingCallBack callback);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
