/*
 * Process-wide static store of the current role and account values, read and written by any code
 * with no locking. Strings start empty and numbers at zero.
 */
package com.nordevik.android.platform;

public class UserInfo {
    public static String m_RoleName = "";
    public static String m_RoleUid = "";
    public static String m_ServerName = "";
    public static String m_GuildName = "";
    public static String joinGuildTime = "";
    public static String m_UserID = "";
    public static String m_UserName = "";
    public static String m_Token = "";
    /**
     * roleGold is kept as a string, while the other amounts are ints.
     */
    public static String roleGold = "";
    public static int m_Level = 0;
    public static int m_RLevel = 0;
    public static int m_VIPLevel = 0;
    public static int fightPower = 0;
    public static int ybSum = 0;
    public static int m_ServerId = 0;

    /**
     * Puts each of the fifteen fields back to its initial value, "" or 0, so nothing from the
     * previous role remains after the call.
     */
    public static void ClearData() {
        m_RoleName = "";
        m_RoleUid = "";
        m_ServerName = "";
        m_GuildName = "";
        joinGuildTime = "";
        m_UserID = "";
        m_UserName = "";
        m_Token = "";
        roleGold = "";
        m_Level = 0;
        m_RLevel = 0;
        m_VIPLevel = 0;
        fightPower = 0;
        ybSum = 0;
        m_ServerId = 0;
    }
}
