package com.vivo.unionsdk.open.template;

import java.util.Map;

public interface SdkCallback {

    // results is never null
    void onSdkResult(Map<String, String> results);
}
