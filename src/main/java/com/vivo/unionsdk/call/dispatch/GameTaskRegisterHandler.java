/*
 * Stores the latest registered call that has a callback in a package-visible static list.
 */
package com.vivo.unionsdk.call.dispatch;

import com.vivo.unionsdk.open.template.SdkCall;

import java.util.List;
import java.util.Vector;

/**
 * 保存最近注册的任务回调, 游戏通知任务状态时 (GameTaskNotifyHandler) 回调给它
 */
public class GameTaskRegisterHandler extends CallHandler {

    static final List<SdkCall> registered = new Vector<>();

    @Override
    public void handle(SdkCall call) {
        if (call.hasCallback()) {
            // Cleared first, so the list holds at most one call.
            registered.clear();
            registered.add(call);
        }
    }
}
