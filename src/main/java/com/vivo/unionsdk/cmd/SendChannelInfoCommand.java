/*
 * Carries channel info for the sendChannelInfo command; setParams must run before getParams, or
 * the channelInfo entry is null.
 */
package com.vivo.unionsdk.cmd;

import java.util.HashMap;

/**
 * 把渠道信息发给运行环境
 */
public class SendChannelInfoCommand {

    private String channelInfo;

    public void setParams(String channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getName() {
        return "sendChannelInfo";
    }

    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("channelInfo", channelInfo);
        return params;
    }
}
