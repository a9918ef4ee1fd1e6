// Stands in for Kuaishou's payload reader (com.kwai.monitor.payload): reads the channel that the ad
// platform's packer put into the app's own APK, as the text of META-INF/kwai_channel.
package com.kwai.monitor.payload;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TurboHelper {

    /** The channel of this APK, null when it carries none. */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry("META-INF/kwai_channel");
            if (entry == null) {
                return null;
            }
            try (InputStream in = apk.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
