package com.vivo.unionsdk;

import com.vivo.unionsdk.utils.Helpers;

/**
 * Digest used to sign the cookies sent to the web pages.
 */
public class Wave {

    public static String waveStringNet(String value) {
        return Helpers.sha256(value);
    }
}
