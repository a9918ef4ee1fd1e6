/*
 * Static helpers for environment checks, lenient parsing, package and signature info, hashing,
 * process and browser actions, and the sdk version string. isDynamicEnv decides which version
 * formatPackageVersion reports. sha256 and getSignatureSha256 both produce their output through
 * toHex.
 */
package com.vivo.unionsdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.unionsdk.m.version.VersionInfo;
import com.vivo.unionsdk.m.version.VersionRegistry;
import com.vivo.unionsdk.sdk.init.SharedClassLoader;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Helpers {

    // true when this code was loaded from a downloaded plugin
    public static boolean isDynamicEnv() {
        // The class's own loader tells which copy of this code is running.
        return Helpers.class.getClassLoader() instanceof SharedClassLoader;
    }

    // true for a game that is not one of vivo's own apps
    public static boolean isThirdApp() {
        // Before Android P the process name is not read, so the null makes every app count as
        // third-party.
        String process = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        return process == null || !(process.startsWith("com.vivo.") || process.startsWith("com.bbk."));
    }

    public static boolean isVivoMobile() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Null, blank or out-of-range text returns the default; a leading sign such as "+5" still
     * parses.
     */
    public static int stringToInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Only true or false in any letter case count; "1" or "yes" returns the default.
     */
    public static boolean stringToBoolean(String value, boolean defaultValue) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * A missing package is logged and yields an empty string.
     */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            LOG.e("Helpers", "getAppVersionName", e);
            return "";
        }
    }

    // SHA-256 of the certificate that signed the apk, upper-case hex; "" when unsigned or unreadable
    public static String getSignatureSha256(String apkPath) {
        // Opening with verification on makes the jar check each entry's signature as the entry is
        // read.
        try (JarFile jarFile = new JarFile(apkPath, true)) {
            byte[] buffer = new byte[8192];
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Signature files carry no certificates of their own, so they are skipped.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jarFile.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // certificates are known once the entry is read
                    }
                }
                // The first signed entry decides the result. Its first certificate is hashed, and
                // the lower-case hex from toHex is upper-cased.
                Certificate[] certs = entry.getCertificates();
                if (certs != null && certs.length > 0) {
                    return toHex(MessageDigest.getInstance("SHA-256").digest(certs[0].getEncoded())).toUpperCase();
                }
            }
        } catch (Exception e) {
            LOG.e("Helpers", "getSignatureSha256", e);
        }
        return "";
    }

    public static String sha256(String value) {
        try {
            // String.valueOf turns null into the text "null", which is then hashed like any other
            // string.
            return toHex(MessageDigest.getInstance("SHA-256").digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte still yields two digits: -1 formats as ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static void killCurrentProcess() {
        LOG.i("Helpers", "killCurrentProcess");
        Process.killProcess(Process.myPid());
    }

    public static void openByBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The flag is needed when the context is not an activity. A device with no browser is
            // logged, not thrown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e("Helpers", "openByBrowser", e);
        }
    }

    // version code of the running sdk: the loaded plugin's when dynamic, else the local one
    public static String formatPackageVersion(Context context) {
        VersionInfo latest = isDynamicEnv() ? VersionRegistry.getInstance(context).getLatest() : null;
        return latest != null ? String.valueOf(latest.versionCode) : "4.8.1.0".replace(".", "");
    }
}
