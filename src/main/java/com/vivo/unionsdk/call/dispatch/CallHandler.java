/*
 * Base for handlers that serve an SdkCall and reply through its answer method.
 */
package com.vivo.unionsdk.call.dispatch;

import com.vivo.unionsdk.open.template.SdkCall;

public abstract class CallHandler {

    public abstract void handle(SdkCall call);
}
