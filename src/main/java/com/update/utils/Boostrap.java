/*
 * Loads the IL2CPP native library from a directory given at runtime through one stateless static
 * call. A missing or broken file is only logged.
 */
package com.update.utils;

import android.util.Log;

import java.io.File;

public class Boostrap {
    private static final String TAG = "Boostrap";
    private static final String IL2CPP_LIB = "libil2cpp.so";

    /**
     * 在Unity启动前加载IL2CPP的so，先找安装路径，再找缓存路径
     */
    public static void InitNativeLibBeforeUnityPlay(String installPath, String cachedPath) {
        Log.i(TAG, "installPath = " + installPath + " cachedPath = " + cachedPath);
        // installPath is tried first; the first file that loads ends the search, and null or empty
        // paths are skipped.
        for (String path : new String[]{installPath, cachedPath}) {
            if (path == null || path.isEmpty()) {
                continue;
            }
            File lib = new File(path, IL2CPP_LIB);
            if (lib.isFile()) {
                try {
                    System.load(lib.getAbsolutePath());
                    Log.i(TAG, "loaded " + lib.getAbsolutePath());
                    return;
                } catch (Throwable e) {
                    Log.e(TAG, "load " + lib.getAbsolutePath() + " failed: " + e);
                }
            }
        }
        Log.i(TAG, "no " + IL2CPP_LIB + " found, use the packaged one");
    }
}
