/*
 * Channel-side login results; JuHeSdk checks a success user with the JuHe server before telling
 * the game.
 */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {
    void onLoginSuccess(ChannelUserInfo userInfo);

    void onLoginFailed(String errorcode, String errormsg, String errorext);

    void onLogoutSuccess(String logoutinfo);
}
