/*
 * Answers whether the user is real-name verified from the result stored in SdkSession; success is
 * true only for results 0 or 1, and isRealName is added only then.
 */
package com.vivo.unionsdk.call.dispatch;

import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.open.template.SdkCall;

import java.util.HashMap;

/**
 * 实名状态来自服务端下发的认证结果 (见 SdkSession#setAuthenticResult)
 */
public class RealNameHandler extends CallHandler {

    @Override
    public void handle(SdkCall call) {
        int result = SdkSession.getInstance().getAuthenticResult();
        // AUTHENTIC_NONE or any other value counts as unknown, e.g. 5 gives success false with no
        // isRealName.
        boolean known = result == SdkSession.AUTHENTIC_NOT_REAL_NAME || result == SdkSession.AUTHENTIC_REAL_NAME;
        HashMap<String, String> results = new HashMap<>();
        results.put("success", String.valueOf(known));
        if (known) {
            results.put("isRealName", String.valueOf(result == SdkSession.AUTHENTIC_REAL_NAME));
        }
        call.answer(results);
    }
}
