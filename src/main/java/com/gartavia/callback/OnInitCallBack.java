/*
 * Init result; JuHeSdk passes the channel's init JSON to the game unchanged.
 */
package com.gartavia.callback;

import org.json.JSONObject;

public interface OnInitCallBack {
    void onInitSuccess(JSONObject obj);

    void onInitFailed(String errorcode, String errormsg, String errorext);
}
