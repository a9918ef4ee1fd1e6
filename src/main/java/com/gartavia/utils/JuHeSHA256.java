/*
 * Turns any text into a 64-character lower-case hex fingerprint through a single stateless static
 * helper.
 */
package com.gartavia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JuHeSHA256 {

    // Lower-case hex SHA-256 of the UTF-8 bytes of str
    public static String shaEncrypt(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // A negative byte still prints as two digits, because %02x formats a Byte as its
                // unsigned 8-bit value: (byte)0xAB gives ab.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
