/*
 * Formats epoch milliseconds in the default zone and locale; a null pattern uses DEFAULT_PATTERN,
 * so 0 in UTC gives 1970-01-01 00:00:00.000.
 */
package com.nortalor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NortaLorUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String getTimeFormate(long time, String pattern) {
        if (pattern == null) {
            pattern = DEFAULT_PATTERN;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
