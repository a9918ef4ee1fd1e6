/*
 * Holds one reflected ISdkClient method and its arguments, so the call can be replayed later on a
 * client through invoke.
 */
package com.vivo.unionsdk.sdk.init.queue;

import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;

import java.lang.reflect.Method;

public class QueuedCall {
    private final Method method;
    private final Object[] args;

    public QueuedCall(Method method, Object[] args) {
        this.method = method;
        this.args = args;
    }

    void invoke(ISdkClient client) {
        try {
            LOG.d("QueuedCall", "invoke sdk api : " + method.getName());
            method.invoke(client, args);
        } catch (Throwable e) {
            LOG.e("QueuedCall", "invoke " + method.getName() + " failed", e);
        }
    }
}
