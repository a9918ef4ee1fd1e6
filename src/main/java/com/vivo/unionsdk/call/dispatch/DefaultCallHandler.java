/*
 * Fallback handler that logs the call name and answers with success false and an error naming the
 * unsupported call, so the caller still gets a reply.
 */
package com.vivo.unionsdk.call.dispatch;

import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

public class DefaultCallHandler extends CallHandler {

    @Override
    public void handle(SdkCall call) {
        LOG.w("DefaultCallHandler", "unsupported call : " + call.getCall());
        HashMap<String, String> results = new HashMap<>();
        results.put("success", "false");
        results.put("error", "unsupported call " + call.getCall());
        call.answer(results);
    }
}
