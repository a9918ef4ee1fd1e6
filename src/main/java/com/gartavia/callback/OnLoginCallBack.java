/*
 * Game-facing login results: the JuHe account after server verification, failures with codes, and
 * logout.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

public interface OnLoginCallBack {
    void onLoginSuccess(JuHeUserInfo userInfo);

    void onLoginFailed(String errorcode, String errormsg, String errorext);

    void onLogoutSuccess(String logoutinfo);
}
