// Stand-in for the channel library's V2ChannelReader (com.vivounion.ic.channelreader): the channel is
// the UTF-8 value stored under CHANNEL_BLOCK_ID in the apk signing block.
package com.vivounion.ic.channelreader;

import com.vivounion.ic.channelunit.item.ChannalInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class V2ChannelReader {

    public static final int CHANNEL_BLOCK_ID = 0x7663686e;
    private static final String MAGIC = "APK Sig Block 42";

    public static ChannalInfo readChannl(File apk, String packageName) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = ChannelReaderUtil.findEndOfCentralDirectory(file);
            file.seek(eocd + 16);
            long centralDir = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            // block layout: size, pairs (length, id, value), size, magic
            byte[] footer = new byte[24];
            file.seek(centralDir - 24);
            file.readFully(footer);
            ByteBuffer tail = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            long blockSize = tail.getLong();
            if (!MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
                return new ChannalInfo(null, null);
            }
            byte[] pairs = new byte[(int) (blockSize - 24)];
            file.seek(centralDir - blockSize);
            file.readFully(pairs);
            ByteBuffer buffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.remaining() >= 12) {
                long length = buffer.getLong();
                int id = buffer.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    return new ChannalInfo(new String(pairs, buffer.position(), (int) length - 4, StandardCharsets.UTF_8), null);
                }
                buffer.position(buffer.position() + (int) length - 4);
            }
            return new ChannalInfo(null, null);
        } catch (Exception e) {
            return new ChannalInfo(null, e);
        }
    }
}
