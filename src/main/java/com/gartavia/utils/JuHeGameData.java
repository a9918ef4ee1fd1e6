/*
 * Role and server data that the game passes to JuHeSdk.doJuHeSubmitGameData. The container
 * receives the whole object, while JuHeSdk itself reads only the server id and name and the role
 * id, name and level, for the role login and level-up ad reports. Every value is a string passed
 * on as given, so a level of 12 travels as "12".
 */
package com.gartavia.utils;

import org.json.JSONObject;

public class JuHeGameData {
    private String RoleCreateTime;
    private String RoleId;
    /**
     * Sent to the level-up report as given, with no numeric check.
     */
    private String RoleLevel;
    private String RoleName;
    private String ServerId;
    private String ServerName;
    private String RoleVip;
    private String RolePower;
    private String RoleParty;
    private String RoleBalance;
    private String RoleReincarnation;
    /**
     * Free-form extra JSON; the setter stores the reference it is given, so later changes to that
     * object show through.
     */
    private JSONObject extendInfo;

    public JSONObject getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(JSONObject extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getRoleCreateTime() {
        return RoleCreateTime;
    }

    public void setRoleCreateTime(String RoleCreateTime) {
        this.RoleCreateTime = RoleCreateTime;
    }

    public String getRoleId() {
        return RoleId;
    }

    public void setRoleId(String RoleId) {
        this.RoleId = RoleId;
    }

    public String getRoleLevel() {
        return RoleLevel;
    }

    public void setRoleLevel(String RoleLevel) {
        this.RoleLevel = RoleLevel;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String RoleName) {
        this.RoleName = RoleName;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String ServerId) {
        this.ServerId = ServerId;
    }

    public String getServerName() {
        return ServerName;
    }

    public void setServerName(String ServerName) {
        this.ServerName = ServerName;
    }

    public String getRoleVip() {
        return RoleVip;
    }

    public void setRoleVip(String RoleVip) {
        this.RoleVip = RoleVip;
    }

    public String getRolePower() {
        return RolePower;
    }

    public void setRolePower(String RolePower) {
        this.RolePower = RolePower;
    }

    public String getRoleParty() {
        return RoleParty;
    }

    public void setRoleParty(String RoleParty) {
        this.RoleParty = RoleParty;
    }

    public String getRoleBalance() {
        return RoleBalance;
    }

    public void setRoleBalance(String RoleBalance) {
        this.RoleBalance = RoleBalance;
    }

    public String getRoleReincarnation() {
        return RoleReincarnation;
    }

    public void setRoleReincarnation(String RoleReincarnation) {
        this.RoleReincarnation = RoleReincarnation;
    }
}
