/*
 * Reads a channel tag stored as a file inside the installed APK, which is opened as a zip from the
 * app's source directory.
 */
package com.gartavia.toufang;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JuHeTencentChannelTool {

    // First line of META-INF/tencent_channel in the app's own APK, null when none
    public static String getChannel(Context context) {
        // Try-with-resources closes both the zip and the reader; any I/O or zip error gives null.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry("META-INF/tencent_channel");
            if (entry == null) {
                return null;
            }
            try (BufferedReader br = new BufferedReader(new InputStreamReader(apk.getInputStream(entry), StandardCharsets.UTF_8))) {
                String line = br.readLine();
                // An empty file gives null; a blank first line gives an empty string after
                // trimming.
                return line == null ? null : line.trim();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
