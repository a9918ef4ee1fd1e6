// Stand-in for the channel library's NetChannelReader (com.vivounion.ic.channelreader): reads the
// channel of the installed package's apk on a background thread and hands it to the callback
// ("" when the apk carries none).
package com.vivounion.ic.channelreader;

import android.content.Context;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivounion.ic.channelunit.item.ChannalInfo;

import java.io.File;

public class NetChannelReader {

    public static void getChannelInfo(final Context context, final String packageName, final ChannelInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channel = "";
                try {
                    File apk = new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
                    ChannalInfo info = ChannelReaderUtil.readChannel(apk, packageName);
                    channel = info.isRight() ? info.getChannel() : "";
                } catch (Exception e) {
                    // no readable apk: no channel
                }
                callback.onReadResult(channel);
            }
        }).start();
    }
}
