/*
 * Checks where JuHeAdCtrl gets its ad ids. By default they come from config values, and the id is
 * "0" when assets cannot be opened. Once sourceDir points at a hand-built APK, the id is the
 * channel stored in that APK's signing block.
 */
package com.gartavia.models;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JuHeAdCtrlTest {

    /**
     * Returning null assets makes any asset read fail inside the code under test.
     */
    public static class NoAssets extends Activity {
        @Override
        public AssetManager getAssets() {
            return null;
        }
    }

    @Test
    public void adIdFallsThroughApkReadersToConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("7001", JuHeAdCtrl.instance().getAdId(activity));
        assertEquals("22001", JuHeAdCtrl.instance().getAdGid(activity));
        assertEquals("0", JuHeAdCtrl.instance().getAdId(Robolectric.buildActivity(NoAssets.class).get()));

        // an APK whose signing block holds the channel under the vasdolly id 0x881155FD
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(1);
        }
        byte[] b = zip.toByteArray();
        // A zip with no comment ends in a 22-byte end record, and its central directory offset
        // sits 6 bytes from the end.
        int cd = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(b.length - 6);
        byte[] value = "vd88".getBytes();
        // The block size counts the pair (8-byte length, 4-byte id, 4 value bytes) plus the
        // trailing size and magic: 12 + 4 + 24 = 40. The leading size field lies outside that
        // count, so the block takes 48 bytes.
        long size = 12 + value.length + 24;
        ByteBuffer block = ByteBuffer.allocate(8 + (int) size).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).putLong(4 + value.length).putInt(0x881155FD).put(value).putLong(size).put("APK Sig Block 42".getBytes());
        ByteBuffer apk = ByteBuffer.allocate(b.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The file is the entries, then the block, then the central directory. The end record's
        // offset is patched to cd + 48, so the reader finds the magic just before the directory.
        apk.put(b, 0, cd).put(block.array()).put(b, cd, b.length - cd).putInt(apk.capacity() - 6, cd + block.capacity());
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), apk.array());
        ApplicationInfo info = activity.getApplicationInfo();
        String sourceDir = info.sourceDir;
        info.sourceDir = file.getPath();
        // The original sourceDir is restored in finally, so later tests read the real APK.
        try {
            assertEquals("vd88", JuHeAdCtrl.instance().getAdId(activity));
        } finally {
            info.sourceDir = sourceDir;
        }
    }
}
