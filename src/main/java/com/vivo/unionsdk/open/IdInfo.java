/*
 * Immutable holder for one device identifier string, which AnalyticsReporter sends as the vaid
 * report field.
 */
package com.vivo.unionsdk.open;

public class IdInfo {

    private final String vaid;

    public IdInfo(String vaid) {
        this.vaid = vaid;
    }

    public String getVaid() {
        return vaid;
    }
}
