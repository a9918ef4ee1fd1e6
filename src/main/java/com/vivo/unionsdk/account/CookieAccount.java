/*
 * Holds the three identifiers read from the web cookies as immutable fields; only the open id is
 * exposed through a getter.
 */
package com.vivo.unionsdk.account;

/**
 * The account named by the web cookies.
 */
public class CookieAccount {
    private final String openId;
    private final String subOpenId;
    private final String vivoToken;

    public CookieAccount(String openId, String subOpenId, String vivoToken) {
        this.openId = openId;
        this.subOpenId = subOpenId;
        this.vivoToken = vivoToken;
    }

    public String getOpenId() {
        return openId;
    }
}
