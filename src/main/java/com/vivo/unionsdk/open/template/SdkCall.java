/*
 * Describes one generic call: a name, string parameters, a context and a callback, set through
 * chained methods. call passes the object to the handler that CallHandlerFactory picks for it.
 * answer delivers results to the callback on the UI thread.
 */
package com.vivo.unionsdk.open.template;

import android.content.Context;

import com.vivo.unionsdk.call.dispatch.CallHandlerFactory;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次通用调用: 名称、参数和结果回调, 由 CallHandlerFactory 选出的处理者执行
 */
public class SdkCall {

    private final String call;
    /**
     * A repeated key keeps the last value, and getParam returns null for a missing key.
     */
    private final HashMap<String, String> params = new HashMap<>();
    private Context context;
    private SdkCallback callback;

    private SdkCall(String call) {
        this.call = call;
    }

    public static SdkCall newCall(String call) {
        return new SdkCall(call);
    }

    public SdkCall withContext(Context context) {
        this.context = context;
        return this;
    }

    public SdkCall setCallback(SdkCallback callback) {
        this.callback = callback;
        return this;
    }

    public SdkCall addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String getCall() {
        return call;
    }

    public Context getContext() {
        return context;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public void call() {
        // handle is invoked directly on the calling thread with the whole call, so the context,
        // params and callback must be set before this.
        CallHandlerFactory.createHandler(this).handle(this);
    }

    // hands the results to the callback on the UI thread
    public void answer(final Map<String, String> results) {
        // Copied into a local so the posted task uses the callback present at answer time; without
        // a callback the results are dropped.
        final SdkCallback target = callback;
        if (target == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                // A null map becomes an empty one, which keeps SdkCallback's rule that results is
                // never null.
                target.onSdkResult(results == null ? new HashMap<String, String>() : results);
            }
        });
    }
}
