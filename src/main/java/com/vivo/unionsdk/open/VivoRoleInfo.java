/*
 * Immutable description of the player's game role and server area, which
 * VivoUnionSDK.reportRoleInfo forwards to the client. toString is the only view of the fields this
 * class offers.
 */
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serviceAreaId;
    private String serviceAreaName;

    /**
     * All values are strings, including the level and the area id, and they are stored without
     * checks.
     */
    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serviceAreaId, String serviceAreaName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serviceAreaId = serviceAreaId;
        this.serviceAreaName = serviceAreaName;
    }

    @Override
    public String toString() {
        return "VivoRoleInfo{roleId=" + roleId + ", roleLevel=" + roleLevel + ", roleName=" + roleName
                + ", serviceAreaId=" + serviceAreaId + ", serviceAreaName=" + serviceAreaName + "}";
    }
}
