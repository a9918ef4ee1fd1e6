// Stand-in for the channel library's V2ChannelReader (com.vivounion.ic.channelreader): the channel is
// the UTF-8 value stored under CHANNEL_BLOCK_ID in the apk signing block.
package com.vivounion.ic.channelreader;

import com.vivounion.ic.channelunit.item.ChannalInfo;

import java.io.File;

public class V2ChannelReader {

    public static final int CHANNEL_BLOCK_ID = 0x7663686e;

    public static ChannalInfo readChannl(File apk, String packageName) {
        return new ChannalInfo(com.gartavia.vasdolly.helper.ChannelReaderUtil.getChannel(apk, CHANNEL_BLOCK_ID), null);
    }
}
