/*
 * Pay result; JuHeSdk also reports failed order creation here, with code -1.
 */
package com.gartavia.callback;

public interface OnPayCallBack {
    void onPaySuccess(String orderInfo);

    void onPayFailed(String errorcode, String errormsg, String errorext);
}
