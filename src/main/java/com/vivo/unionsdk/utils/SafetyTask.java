/*
 * Runnable wrapper whose final run catches any Throwable from doTask and only logs it.
 */
package com.vivo.unionsdk.utils;

public abstract class SafetyTask implements Runnable {

    public abstract void doTask();

    @Override
    public final void run() {
        try {
            doTask();
        } catch (Throwable e) {
            LOG.e("SafetyTask", "task failed", e);
        }
    }
}
