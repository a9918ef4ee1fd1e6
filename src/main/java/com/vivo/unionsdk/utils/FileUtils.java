/*
 * Copies a stream into a file, deletes file trees recursively, and hashes file contents to
 * lower-case hex through Helpers.toHex.
 */
package com.vivo.unionsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {

    public static void copyToFile(InputStream in, File file, boolean closeInput) throws IOException {
        // Parent folders are created first; if mkdirs fails, the error surfaces when
        // FileOutputStream opens the file.
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The input is closed here even when copying throws, but only if the caller asked for
            // it.
            if (closeInput) {
                in.close();
            }
        }
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so only directories recurse. Failures on children
        // are ignored, and only the top-level deletion decides the result.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    // hex digest of the file's content, null when it can't be read
    public static String digest(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            // Any error, including an unknown algorithm name, yields null; MD5, for example, gives
            // 32 hex characters.
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return Helpers.toHex(md.digest());
        } catch (Exception e) {
            LOG.e("FileUtils", "digest " + file, e);
            return null;
        }
    }
}
