/*
 * Results of a channel logout or account switch, passed on as text.
 */
package com.gartavia.callback;

public interface OnLogoutCallBack {
    void onLogoutSuccess(String info);

    void onLogoutFailed(String info);
}
