/*
 * Reads the channel embedded in the installed package file on a worker thread and reports the
 * string through a ChannelInfoCallback. The task locates the installed package, asks
 * ChannelReaderUtil for the signing mode and a generic read, and then re-reads with the V1 or V2
 * reader when the mode is 1 or 2. Read failures and exceptions are reported as "".
 */
package com.vivo.unionsdk.channel;

import android.content.Context;

import com.vivo.unionsdk.lifecycle.PrivacyManager;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivounion.ic.channelreader.ChannelReaderUtil;
import com.vivounion.ic.channelreader.V1ChannelReader;
import com.vivounion.ic.channelreader.V2ChannelReader;
import com.vivounion.ic.channelunit.item.ChannalInfo;

import java.io.File;

/**
 * 从安装包文件读取渠道信息
 */
public class ChannelReader {

    /**
     * 读取渠道信息
     * @param context Context
     * @param callback ChannelInfoCallback
     */
    public static void readChannel(Context context, ChannelInfoCallback callback) {
        // The package name is taken on the caller's thread, and the file work runs on a
        // ThreadUtils worker.
        ThreadUtils.runOnWorkerThread(new ReadTask(context, context.getPackageName(), callback));
    }

    private static class ReadTask extends SafetyTask {
        private final Context context;
        private final String packageName;
        private final ChannelInfoCallback callback;

        public ReadTask(Context context, String packageName, ChannelInfoCallback callback) {
            this.context = context;
            this.packageName = packageName;
            this.callback = callback;
        }

        @Override
        public void doTask() {
            // With a null callback nothing is read, since no one could receive the result.
            if (callback != null) {
                try {
                    // sourceDir is the path of the installed base package file that the readers
                    // parse.
                    File file = new File(context.getPackageManager().
                            getApplicationInfo(packageName, 0).sourceDir);
                    int channelMode = ChannelReaderUtil.getMode(file, packageName);
                    ChannalInfo channelInfo = ChannelReaderUtil.readChannel(file, packageName);
                    // Modes 1 and 2 replace the generic result with the scheme-specific reader;
                    // any other mode keeps the generic read.
                    if (channelMode == 1) {
                        channelInfo = V1ChannelReader.readChannel(file, packageName);
                    } else if (channelMode == 2) {
                        channelInfo = V2ChannelReader.readChannl(file, packageName);
                    }
                    // A read that is not right yields "" only once privacy consent has passed;
                    // otherwise the else branch still delivers whatever getChannel returns.
                    if (!channelInfo.isRight() && PrivacyManager.getInstance().isPassed()) {
                        if (channelInfo.mException != null) {
                            LOG.i("ChannelInfoUtils", "Channel info read exception.",
                                    channelInfo.mException);
                        } else {
                            LOG.i("ChannelInfoUtils", "Channel info read wrong, but can't load exception.");
                        }
                        callback.onReadResult("");
                    } else {
                        String channelInfoString = channelInfo.getChannel();
                        LOG.i("ChannelInfoUtils", "channelInfoStr = " + channelInfoString);
                        callback.onReadResult(channelInfoString);
                    }
                } catch (Exception e) {
                    LOG.e("ChannelInfoUtils", "ReadTask, apk file read exception.", e);
                    // Exceptions such as a package-name lookup failure end in "", so the callback
                    // still receives an answer.
                    callback.onReadResult("");
                }
            }
        }
    }
}
