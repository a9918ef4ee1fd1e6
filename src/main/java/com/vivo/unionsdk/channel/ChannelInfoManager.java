/*
 * Works out the package's channel string and hands it both to the runtime and to the game. init
 * first tries the value cached in SdkPrefs; if there is none, it reads the installed package on a
 * worker thread, and startNetReading can later retry over the network. The manager is its own
 * ChannelInfoCallback: onReadResult stores and persists the channel, sends it to the runtime by
 * command, and asks the server about it when game callbacks are queued. getCpChannelInfo queues
 * callbacks, and callbackToCp answers and drains them on the main thread. init must run first
 * because it sets the context that the other calls use.
 */
package com.vivo.unionsdk.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPrefs;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.SendChannelInfoCommand;
import com.vivo.unionsdk.dynamic.client.internal.DynamicClientManager;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.LOG;
import com.vivounion.ic.channelreader.NetChannelReader;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理渠道信息
 * 开始从网络读取渠道信息后，设置{@link #reading}为true；读取结果返回后，设置{@link #channelRead}为true
 */
public class ChannelInfoManager implements ChannelInfoCallback {

    /**
     * Set once a channel value has been accepted, whether from the cache or from a read; while
     * set, onReadResult drops any further result.
     */
    private AtomicBoolean channelRead = new AtomicBoolean(false);
    /**
     * True while a network read is pending, so startNetReading never starts a second one; any
     * onReadResult clears it.
     */
    private AtomicBoolean reading = new AtomicBoolean(false);

    // 服务端查询返回的渠道状态，0为默认值
    private int channelStatus = 0;
    /**
     * Holds the cached value or the latest accepted read, which may be "" after a failed read.
     */
    private String channelInfo;
    /**
     * Passed to callbackToCp when the status is 1; that method then sends channelInfo instead,
     * whatever is passed.
     */
    private String cachedChannel = null;
    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Callbacks may be added from any thread and are drained on the main thread.
     */
    private List<ChannelInfoCallback> callbacks = new Vector<>();

    private ChannelInfoManager() {
    }

    private static class InstanceHolder {
        private static final ChannelInfoManager instance = new ChannelInfoManager();
    }

    public static ChannelInfoManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取完整的渠道信息
     *
     * @return 完整的渠道信息
     */
    public String getChannelInfo() {
        return channelInfo;
    }

    // 如果未获取到完整的渠道信息，则重新尝试从网络读取
    public void startNetReading() {
        // Retries only when no channel is known yet, init has supplied a context, and no network
        // read is pending.
        if (TextUtils.isEmpty(channelInfo) && (context != null) && !reading.get()) {
            // Clears the read flag so that onReadResult accepts the network result instead of
            // treating it as a duplicate.
            channelRead.set(false);
            reading.set(true);
            NetChannelReader.getChannelInfo(context, context.getPackageName(),
                    this);
        }
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // 优先从缓存中读取渠道信息
        this.channelInfo = SdkPrefs.getInstance(this.context).getChannelInfo();
        if (TextUtils.isEmpty(this.channelInfo)) {
            // Runs asynchronously; the result comes back through onReadResult on a worker thread.
            ChannelReader.readChannel(this.context, this);
        } else {
            LOG.d("ChannelInfoManager", "init, has ever set channel info..");
            channelRead.set(true);
            // On a cache hit, restores the server status persisted earlier, which is written only
            // when the status is 1.
            this.channelStatus = SdkPrefs.getInstance(this.context).getChannelStatus();
        }
    }

    public void getCpChannelInfo(ChannelInfoCallback callback) {
        // The callback is queued before the state check, so whichever path answers later still
        // reaches it.
        callbacks.add(callback);
        if (channelRead.get()) {
            // Status 1 means the server has already confirmed the channel, so the answer is given
            // at once; any other status triggers a new query.
            if (channelStatus == 1) {
                callbackToCp(cachedChannel);
            } else {
                queryChannelFromServer();
            }
        } else {
            // The callback stays queued, and onReadResult starts the server query when it sees a
            // non-empty list.
            LOG.d("ChannelInfoManager", "getCpChannelInfo, wait for channel read result");
        }
    }

    @Override
    public void onReadResult(String channel) {
        LOG.d("ChannelInfoManager", "onReadResult, need verify=" + callbacks.size());
        // Cleared before the duplicate check, so even a result that is dropped lets a later
        // startNetReading proceed.
        reading.set(false);
        if (channelRead.get()) {
            LOG.d("ChannelInfoManager", "onReadResult, already set channel info!");
            return;
        }
        channelRead.set(true);
        // A failed read stores "", which keeps startNetReading able to retry.
        channelInfo = channel;
        SdkPrefs.getInstance(context).saveChannelInfo(channelInfo);
        callbackToApk();
        if (callbacks.size() > 0) {
            queryChannelFromServer();
        }
    }

    // 转发到运行环境
    private void callbackToApk() {
        // Nothing is forwarded when the channel is empty or when the dynamic client is running.
        if (TextUtils.isEmpty(channelInfo) || DynamicClientManager.getInstance().isRunning()) {
            return;
        }
        SendChannelInfoCommand command = new SendChannelInfoCommand();
        command.setParams(channelInfo);
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
        LOG.d("ChannelInfoManager", "callbackToApk, channelInfo=" + channelInfo);
    }

    // 转发到游戏
    private void callbackToCp(String info) {
        if (callbacks.size() == 0) {
            return;
        }
        // Posted to the main looper, so game callbacks always run on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // For example, status 2 with server JSON "{...}" delivers that JSON, a null info
                // becomes "", and status 1 replaces both with the local channel.
                String cpChannel = info == null ? "" : info;
                if (channelStatus == 1) {
                    cpChannel = channelInfo;
                }
                for (int i = 0; i < callbacks.size(); ++i) {
                    callbacks.get(i).onReadResult(cpChannel);
                }
                // Cleared after delivery so that each queued callback is answered once.
                callbacks.clear();
                LOG.d("ChannelInfoManager", "callbackToCp, channelInfo=" + cpChannel);
            }
        });
    }

    private void queryChannelFromServer() {
        // Without a local channel there is nothing to verify, so callers receive "".
        if (TextUtils.isEmpty(channelInfo)) {
            callbackToCp(null);
            return;
        }
        ChannelQueryRequest.request(context.getPackageName(),
                channelInfo,
                new ChannelQueryCallback() {
                    @Override
                    public void onResult(int status, String jsonParams) {
                        // Server status 0 maps to channelStatus 2, and 1 maps to 1, which is
                        // persisted so the next init can skip the query. Any other status resets
                        // to 0 and is reported as event "9019" carrying the raw status.
                        if (status == 0) {
                            channelStatus = 2;
                        } else if (status == 1) {
                            channelStatus = 1;
                            SdkPrefs.getInstance(context).
                                    setChannelStatus(channelStatus);
                        } else {
                            channelStatus = 0;
                            EventReporter.track(context, "9019", String.valueOf(status));
                        }
                        callbackToCp(jsonParams);
                    }
                });
    }

    public interface ChannelQueryCallback {
        /**
         * 网络查询结果
         * @param status 查询状态
         * @param channelInfoStr 服务端返回的渠道信息
         */
        void onResult(int status, String channelInfoStr);
    }
}
