/*
 * Answers with the session's last face verification code and its timestamp, or with an empty map
 * when none was made.
 */
package com.vivo.unionsdk.call.dispatch;

import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.open.template.SdkCall;

import java.util.HashMap;

public class FaceVerifyHandler extends CallHandler {

    @Override
    public void handle(SdkCall call) {
        SdkSession session = SdkSession.getInstance();
        HashMap<String, String> results = new HashMap<>();
        // A time of 0 means no verification in this session, so no keys are added.
        if (session.getFaceVerifyTime() > 0) {
            results.put("retCode", String.valueOf(session.getFaceVerifyResult()));
            results.put("time", String.valueOf(session.getFaceVerifyTime()));
        }
        call.answer(results);
    }
}
