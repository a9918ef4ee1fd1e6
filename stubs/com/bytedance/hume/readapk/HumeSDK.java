// Stands in for ByteDance's Hume channel reader (com.bytedance.hume.readapk): reads the channel that the
// ad platform's packer put into the app's own APK, as the text of META-INF/hume_channel.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HumeSDK {

    /** The channel of this APK, null when it carries none. */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry("META-INF/hume_channel");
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
