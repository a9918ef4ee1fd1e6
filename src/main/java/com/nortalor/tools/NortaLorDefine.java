package com.nortalor.tools;

/**
 * Constants shared by the reporting code: event names, library type and version, run-mode codes,
 * and the report types written as each payload's "type".
 */
public class NortaLorDefine {
     //事件定义

    public static final String Hy_Event_AppStart = "app_start";//启动游戏

    public static final String Hy_Event_RoleLevelUp = "role_level_up";

    public static final String Hy_Event_RoleLogin = "role_login"; //角色登录

    public static final String Hy_Event_RoleCreate = "role_create"; //角色创建

    public static final String Hy_Event_UserLogin = "sdk_login";

    public static final String Hy_Event_UserRegister = "sdk_register";

    // 常量定义

    public static final String Type = "Android";

    /**
     * Reported as zl_lib_version in every preset property set.
     */
    public static final String Version = "1.0.3";

    public static final String Hy_Mode_Debug = "1"; // 调试模式

    public static final String Hy_Mode_Test = "2"; // 测试模式

    public static final String Hy_Mode_Release = "0"; // 发布模式

    // 提交类型定义

    public static final String Hy_ReportType_Event = "reportEvent";

    public static final String Hy_ReportType_User = "reportUser";

}
