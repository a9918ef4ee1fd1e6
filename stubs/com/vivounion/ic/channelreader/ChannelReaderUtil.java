// Stand-in for the channel library's ChannelReaderUtil (com.vivounion.ic.channelreader): finds how an
// apk carries its channel (mode 1: zip comment, 2: apk signing block) and reads it.
package com.vivounion.ic.channelreader;

import com.vivounion.ic.channelunit.item.ChannalInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ChannelReaderUtil {

    public static int getMode(File apk, String packageName) {
        if (V2ChannelReader.readChannl(apk, packageName).isRight()) {
            return 2;
        }
        return V1ChannelReader.readChannel(apk, packageName).isRight() ? 1 : 0;
    }

    public static ChannalInfo readChannel(File apk, String packageName) {
        ChannalInfo info = V2ChannelReader.readChannl(apk, packageName);
        return info.isRight() ? info : V1ChannelReader.readChannel(apk, packageName);
    }

    // offset of the zip's end-of-central-directory record
    static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xFFFF); pos--) {
            file.seek(pos);
            if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                return pos;
            }
        }
        throw new IOException("not a zip file");
    }
}
