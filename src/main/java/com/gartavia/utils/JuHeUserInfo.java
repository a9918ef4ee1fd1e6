/*
 * A plain mutable bean of nine string fields. Each getter and setter stores and returns the value
 * as given, with no checks, copies or defaults, so any field never set reads as null.
 */
package com.gartavia.utils;

public class JuHeUserInfo {
    /**
     * Accessor names mirror each field's spelling exactly, so Channel_id pairs with getChannel_id
     * and setChannel_id; renaming one side without the other breaks that match.
     */
    private String Channel_id;
    private String Channel_name;
    private String Channel_userid;
    /**
     * Code and Msg are held as strings, not numbers, so any check of Code has to compare text, not
     * an int.
     */
    private String Code;
    private String Msg;
    private String Juhe_nickname;
    private String Juhe_token;
    private String Juhe_userid;
    private String Juhe_username;

    public String getChannel_id() {
        return Channel_id;
    }

    public void setChannel_id(String Channel_id) {
        this.Channel_id = Channel_id;
    }

    public String getChannel_name() {
        return Channel_name;
    }

    public void setChannel_name(String Channel_name) {
        this.Channel_name = Channel_name;
    }

    public String getChannel_userid() {
        return Channel_userid;
    }

    public void setChannel_userid(String Channel_userid) {
        this.Channel_userid = Channel_userid;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getJuhe_nickname() {
        return Juhe_nickname;
    }

    public void setJuhe_nickname(String Juhe_nickname) {
        this.Juhe_nickname = Juhe_nickname;
    }

    public String getJuhe_token() {
        return Juhe_token;
    }

    public void setJuhe_token(String Juhe_token) {
        this.Juhe_token = Juhe_token;
    }

    public String getJuhe_userid() {
        return Juhe_userid;
    }

    public void setJuhe_userid(String Juhe_userid) {
        this.Juhe_userid = Juhe_userid;
    }

    public String getJuhe_username() {
        return Juhe_username;
    }

    public void setJuhe_username(String Juhe_username) {
        this.Juhe_username = Juhe_username;
    }
}
