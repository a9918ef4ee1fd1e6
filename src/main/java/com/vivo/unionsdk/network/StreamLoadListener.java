/*
 * Adds a hook that receives the raw response stream, next to the success and failure calls.
 */
package com.vivo.unionsdk.network;

import java.io.InputStream;

public interface StreamLoadListener extends DataLoadListener {

    void onStreamLoaded(InputStream inputStream);
}
