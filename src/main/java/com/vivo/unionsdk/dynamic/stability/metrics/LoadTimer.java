package com.vivo.unionsdk.dynamic.stability.metrics;

public class LoadTimer {

    // milliseconds the client load took to start
    public long elapsed;
}
