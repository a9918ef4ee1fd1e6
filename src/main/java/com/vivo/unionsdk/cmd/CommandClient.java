/*
 * Process-wide singleton with two paths: onCallback looks up the Callback registered for a code
 * and runs it with the runtime's params, and sendCommandToServer posts a command's params plus
 * package name and command name to the command URL, only logging the reply. The callback map is
 * guarded by the instance lock, while each callback runs after the lock is released.
 */
package com.vivo.unionsdk.cmd;

import android.content.Context;

import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataResult;
import com.vivo.unionsdk.network.HttpError;
import com.vivo.unionsdk.network.HttpRequester;
import com.vivo.unionsdk.network.ResponseParser;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与运行环境之间的命令: 发出命令, 以及把运行环境发来的回调交给按 code 注册的 Callback
 */
public class CommandClient {

    private static final CommandClient instance = new CommandClient();
    /**
     * One callback per code; registering a second with the same code replaces the first.
     */
    private final HashMap<Integer, Callback> callbacks = new HashMap<>();

    public static CommandClient getInstance() {
        return instance;
    }

    public synchronized void registerCallback(Callback callback) {
        callbacks.put(callback.getCode(), callback);
    }

    // entry for the runtime's callbacks; false when no callback is registered for the code
    public boolean onCallback(Context context, int code, Map<String, String> params) {
        Callback callback;
        // Only the lookup holds the lock, so a slow callback does not block registration or other
        // lookups.
        synchronized (this) {
            callback = callbacks.get(code);
        }
        LOG.d("CommandClient", "onCallback, code = " + code + ", registered = " + (callback != null));
        if (callback == null) {
            return false;
        }
        // Null params are passed through; Callback.exec then runs with success false.
        callback.exec(context, params);
        return true;
    }

    public void sendCommandToServer(String packageName, final SendChannelInfoCommand command) {
        // getParams builds a new map on each call, so the keys added below do not change the
        // command.
        HashMap<String, String> params = command.getParams();
        // Written after the command's own params, so a command param named packageName or command
        // would be overwritten.
        params.put("packageName", packageName);
        params.put("command", command.getName());
        HttpRequester.post(SdkConstants.COMMAND_URL, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
                LOG.d("CommandClient", "command " + command.getName() + " answered " + result.getRespCode() + " " + result.getMessage());
            }

            @Override
            public void onDataLoadFailed(HttpError error) {
                LOG.e("CommandClient", "command " + command.getName() + " " + error);
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject jsonObject) throws JSONException {
                return newResult(jsonObject);
            }
        });
    }
}
