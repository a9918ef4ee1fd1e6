package com.vivo.unionsdk.cmd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端命令的回调, code 标识命令
 */
public abstract class Callback {

    private final int code;
    private final Map<String, String> params = new HashMap<>();

    public Callback(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    // runs the callback with the command's params; success is false when none came
    public void exec(Context context, Map<String, String> commandParams) {
        params.clear();
        if (commandParams != null) {
            params.putAll(commandParams);
        }
        doExec(context, commandParams != null);
    }

    protected abstract void doExec(Context context, boolean success);
}
