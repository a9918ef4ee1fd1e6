/*
 * Two exit outcomes a container reports after doChannelAppExit.
 */
package com.gartavia.callback;

public interface OnAppExitCallBack {
    void GameExit();

    void ChannelSDKExit();
}
