/*
 * Account fields that a channel login hands to JuHeSdk. All four are sent to the JuHe login check,
 * and the user id is sent again when an order is created.
 */
package com.gartavia.utils;

public class ChannelUserInfo {
    private String Channel_deviceid;
    /**
     * Sent as channel_token; JuHeSdk treats null as empty.
     */
    private String Channel_token;
    private String Channel_userid;
    private String Channel_username;

    public String getChannel_deviceid() {
        return Channel_deviceid;
    }

    public void setChannel_deviceid(String Channel_deviceid) {
        this.Channel_deviceid = Channel_deviceid;
    }

    public String getChannel_token() {
        return Channel_token;
    }

    public void setChannel_token(String Channel_token) {
        this.Channel_token = Channel_token;
    }

    public String getChannel_userid() {
        return Channel_userid;
    }

    public void setChannel_userid(String Channel_userid) {
        this.Channel_userid = Channel_userid;
    }

    public String getChannel_username() {
        return Channel_username;
    }

    public void setChannel_username(String Channel_username) {
        this.Channel_username = Channel_username;
    }
}
