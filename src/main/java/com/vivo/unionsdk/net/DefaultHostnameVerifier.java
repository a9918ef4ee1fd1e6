/*
 * Accepts or rejects an HTTPS host name by delegating to the platform default verifier, unless the
 * constructor's trustAll flag accepts every host.
 */
package com.vivo.unionsdk.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 主机名校验: 使用创建时系统默认的校验, trustAll 为 true 时全部放行
 */
public class DefaultHostnameVerifier implements HostnameVerifier {

    /**
     * Read once per instance, so a default installed later through HttpsURLConnection does not
     * affect this verifier.
     */
    private final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
    private final boolean trustAll;

    public DefaultHostnameVerifier(boolean trustAll) {
        this.trustAll = trustAll;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return trustAll || platform.verify(hostname, session);
    }
}
