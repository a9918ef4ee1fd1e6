/*
 * Sends a form to a URL by building a NetworkTask and queuing it on a worker thread. The task is
 * returned at once, so the caller holds a handle while the request runs.
 */
package com.vivo.unionsdk.network;

import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.HashMap;

public class HttpRequester {

    /**
     * Same as post; every request made through this class is sent through post.
     */
    public static NetworkTask request(String url, HashMap<String, String> params, DataLoadListener listener, ResponseParser parser) {
        return post(url, params, listener, parser);
    }

    // posts the form on a worker thread; the listener is called there
    public static NetworkTask post(String url, HashMap<String, String> params, DataLoadListener listener, ResponseParser parser) {
        NetworkTask task = new NetworkTask(params, 0, url, listener, parser);
        ThreadUtils.runOnWorkerThread(task);
        return task;
    }
}
