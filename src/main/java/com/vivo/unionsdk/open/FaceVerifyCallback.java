package com.vivo.unionsdk.open;

public interface FaceVerifyCallback {

    // resultCode 2: no verification yet
    void onGetFaceVerifyResult(int resultCode, long time);
}
