/*
 * Buffers calls to the sdk client until one is attached, then replays them in arrival order; later
 * calls go straight to the client. The pending list and the client field are both guarded by the
 * instance lock. degrade initializes a fallback client and then attaches it.
 */
package com.vivo.unionsdk.sdk.init.queue;

import android.content.Context;

import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the calls made before the client is ready; once a client is attached every call runs at once.
 */
public class CallQueue {
    private final List<QueuedCall> pending = new ArrayList<>();
    private ISdkClient client;

    /**
     * The client is read under the lock but the call runs outside it, so one slow call does not
     * block other enqueuers.
     */
    public void enqueue(QueuedCall call) {
        ISdkClient target;
        synchronized (this) {
            target = client;
            if (target == null) {
                pending.add(call);
                return;
            }
        }
        call.invoke(target);
    }

    public void attach(ISdkClient client) {
        List<QueuedCall> calls;
        // the pending calls run before any call enqueued after the client is set
        synchronized (this) {
            this.client = client;
            // A copy is taken so the list can be cleared before replay. The lock is reentrant, so
            // a replayed call that enqueues again runs at once on the same thread.
            calls = new ArrayList<>(pending);
            pending.clear();
            LOG.d("CallQueue", "attach client, pending calls = " + calls.size());
            for (QueuedCall call : calls) {
                call.invoke(client);
            }
        }
    }

    public void degrade(ISdkClient degradeClient, Context context, String appKey, Map<String, String> config,
                        SdkInitCallback clientCallback, SdkInitCallback cpCallback) {
        if (degradeClient == null) {
            LOG.e("CallQueue", "degrade, no degrade client!");
            return;
        }
        // Init runs before attach, so queued calls reach an initialized client. With a null
        // degrade client nothing is replayed and cpCallback is never told.
        degradeClient.init(context, appKey, config, clientCallback);
        attach(degradeClient);
        if (cpCallback != null) {
            cpCallback.onInitFinished();
        }
    }
}
