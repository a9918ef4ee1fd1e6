/*
 * Maps an SdkCall's call name to a new handler instance: each of the five known names gets its own
 * handler type, and any other name gets a DefaultCallHandler.
 */
package com.vivo.unionsdk.call.dispatch;

import com.vivo.unionsdk.open.template.SdkCall;

public class CallHandlerFactory {

    public static CallHandler createHandler(SdkCall call) {
        // A null call name throws NullPointerException here, because a String switch reads the
        // value's hash code; a fresh handler is created on every call.
        switch (call.getCall()) {
            case "getRealNameInfo":
                return new RealNameHandler();
            case "setDynamicShortcuts":
                return new DynamicShortcutsHandler();
            case "registerGameTaskCallback":
                return new GameTaskRegisterHandler();
            case "onGameTaskNotify":
                return new GameTaskNotifyHandler();
            case "queryFaceVerifyResult":
                return new FaceVerifyHandler();
            default:
                return new DefaultCallHandler();
        }
    }
}
