package com.gartavia.vasdolly.helper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// Reads an id-value pair from the APK Signing Block of the app's own APK
public class ChannelReaderUtil {

    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    // The value stored under blockId, null when the APK has no such block or pair
    public static String getChannel(Context context, int blockId) {
        return getChannel(new File(context.getApplicationInfo().sourceDir), blockId);
    }

    // The value stored under blockId in the given APK, null when it has no such block or pair
    public static String getChannel(File file, int blockId) {
        try (RandomAccessFile apk = new RandomAccessFile(file, "r")) {
            int tailLen = (int) Math.min(apk.length(), 22 + 0xffff);
            ByteBuffer tail = read(apk, apk.length() - tailLen, tailLen);
            for (int i = tailLen - 22; i >= 0; i--) {
                // End of Central Directory: signature, then the comment runs to the end of the file
                if (tail.getInt(i) != 0x06054b50 || (tail.getShort(i + 20) & 0xffff) != tailLen - 22 - i) {
                    continue;
                }
                long cdOffset = tail.getInt(i + 16) & 0xffffffffL;
                if (cdOffset < 32) {
                    return null;
                }
                // The block ends right before the central directory: size (8) + magic (16)
                ByteBuffer footer = read(apk, cdOffset - 24, 24);
                if (!Arrays.equals(Arrays.copyOfRange(footer.array(), 8, 24), MAGIC)) {
                    return null;
                }
                long blockSize = footer.getLong(0);
                ByteBuffer pairs = read(apk, cdOffset - blockSize, (int) (blockSize - 24));
                while (pairs.remaining() >= 12) {
                    int valueLen = (int) (pairs.getLong() - 4);
                    int id = pairs.getInt();
                    if (id == blockId) {
                        byte[] value = new byte[valueLen];
                        pairs.get(value);
                        return new String(value, StandardCharsets.UTF_8);
                    }
                    pairs.position(pairs.position() + valueLen);
                }
                return null;
            }
        } catch (Exception e) {
            Log.d("kxd", "ChannelReaderUtil " + e);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long pos, int len) throws IOException {
        byte[] bytes = new byte[len];
        apk.seek(pos);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
