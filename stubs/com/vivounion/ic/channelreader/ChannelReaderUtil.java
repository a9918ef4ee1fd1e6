// Stand-in for the channel library's ChannelReaderUtil (com.vivounion.ic.channelreader): finds how an
// apk carries its channel (mode 1: zip comment, 2: apk signing block) and reads it.
package com.vivounion.ic.channelreader;

import com.vivounion.ic.channelunit.item.ChannalInfo;

import java.io.File;

public class ChannelReaderUtil {

    public static int getMode(File apk, String packageName) {
        if (V2ChannelReader.readChannl(apk, packageName).isRight()) {
            return 2;
        }
        return V1ChannelReader.readChannel(apk, packageName).isRight() ? 1 : 0;
    }

    public static ChannalInfo readChannel(File apk, String packageName) {
        ChannalInfo info = V2ChannelReader.readChannl(apk, packageName);
        return info.isRight() ? info : V1ChannelReader.readChannel(apk, packageName);
    }
}
