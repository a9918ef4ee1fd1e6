/*
 * Reports caught exceptions: each is logged, and once init has stored the application context it
 * is also tracked as event 9001 with class name, message, top stack frame and a page flag.
 */
package com.vivo.unionsdk.dynamic.stability;

import android.content.Context;

import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.LOG;

/**
 * 上报 SDK 内捕获的异常
 */
public class StabilityReporter {

    private static final StabilityReporter instance = new StabilityReporter();
    private Context context;

    public static StabilityReporter getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
    }

    /**
     * @param fromPage true when the exception comes from a web page's call
     */
    public void report(Throwable throwable, boolean fromPage) {
        LOG.e("StabilityReporter", "report, fromPage = " + fromPage, throwable);
        // Before init only the log line is written.
        if (context != null) {
            StackTraceElement[] trace = throwable.getStackTrace();
            // String.valueOf turns a null message into "null"; an empty stack trace sends an empty
            // frame.
            EventReporter.track(context, "9001", throwable.getClass().getName(), String.valueOf(throwable.getMessage()),
                    trace.length > 0 ? trace[0].toString() : "", fromPage ? "1" : "0");
        }
    }
}
