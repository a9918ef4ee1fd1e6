/*
 * Shared string constants: the role data type names that decide which ad reports run, the shared
 * ad signing secret, and the endpoints of the JuHe API and ad API.
 */
package com.gartavia.utils;

public class JuHeConstants {
    // Role data types for doJuHeSubmitGameData
    public static final String JUHE_DATA_CREATE_ROLE = "createRole";
    /**
     * JuHeSdk sends a level-up ad report for this type.
     */
    public static final String JUHE_DATA_ROLE_LEVELUP = "levelUp";
    /**
     * This value, not the create-role one, triggers the ad role login report; the create-role and
     * party types go only to the channel.
     */
    public static final String JUHE_DATA_ROLE_LOGIN = "enterServer";
    public static final String JUHE_DATA_ROLE_ENTER_PARTY = "enterParty";

    // Shared secret of the JuHe ad API: sign = SHA-256(data + secret)
    public static final String SJJH_NEW_AD_API_SECRET = "sjjh-ad-7f2c91e4b05d";

    // JuHe API
    public static final String JUHE_LOGIN_URL = "https://api.juhe.example/user/verify";
    /**
     * Receives the signed order body; its data.order_id becomes the JuHe order id.
     */
    public static final String JUHE_ORDER_URL = "https://api.juhe.example/order/create";
    public static final String JUHE_ACTIVE_CONFIG_URL = "https://api.juhe.example/config/active";
    public static final String JUHE_FILTER_URL = "https://api.juhe.example/toufang/filter";

    // JuHe ad API
    public static final String JUHE_AD_INFO_URL = "https://ad.juhe.example/report";
    public static final String JUHE_AD_UPDATE_URL = "https://ad.juhe.example/update";
}
