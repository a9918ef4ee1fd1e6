/*
 * Adds the oaid to the IdInfo base, which receives the vaid through its constructor.
 */
package com.vivo.unionsdk.config;

import com.vivo.unionsdk.open.IdInfo;

public class OaidInfo extends IdInfo {

    private final String oaid;

    public OaidInfo(String oaid, String vaid) {
        super(vaid);
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }
}
