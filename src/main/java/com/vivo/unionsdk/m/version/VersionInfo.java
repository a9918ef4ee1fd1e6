/*
 * Holds one plugin version's metadata, orders versions by versionCode and converts them to and
 * from JSON.
 */
package com.vivo.unionsdk.m.version;

import org.json.JSONObject;

/**
 * 版本信息、用于升级和更新
 */
public class VersionInfo implements Comparable<VersionInfo> {
    /**
     * 在线与下发的版本号
     */
    public String versionName;
    /**
     * 下发的内部版本号校验
     */
    public int versionCode;
    /**
     * 此插件SDK接口 版本 , 即能够识别何种接口的插件
     */
    public int apiVersion;
    /**
     * 当前存储的位置
     */
    public String apkPath;
    /**
     * 匹配的摘要
     */
    public String digest;
    /**
     * 下发或本地预置
     */
    public int from;
    /**
     * 是否已经安装apk和lib库
     */
    public boolean hasInstalled;

    @Override
    public int compareTo(VersionInfo another) {
        // Any instance ranks above null, which lets callers start a maximum search from a null
        // candidate.
        if (null == another) {
            return 1;
        } else {
            // The result is positive when this versionCode is higher; e.g. 4900 against 4850 gives
            // 50.
            return (this.versionCode - another.versionCode);
        }
    }

    public static String toJson(VersionInfo versionInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("versionName", versionInfo.versionName);
            json.put("versionCode", versionInfo.versionCode);
            json.put("apiVersion", versionInfo.apiVersion);
            json.put("apkPath", versionInfo.apkPath);
            json.put("digest", versionInfo.digest);
            json.put("from", versionInfo.from);
            json.put("hasInstalled", versionInfo.hasInstalled);
            return json.toString();
        } catch (Exception e) {
             // A serialization failure yields an empty string instead of an exception.
             return "";
        }
    }

    public static VersionInfo fromJson(String json) {
        try {
            VersionInfo versionInfo = new VersionInfo();
            JSONObject jsonObject = new JSONObject(json);
            // versionName, versionCode, apiVersion, from and hasInstalled are required, since a
            // missing one makes get* throw and the method return null; apkPath and digest default
            // to null.
            versionInfo.versionName = jsonObject.getString("versionName");
            versionInfo.versionCode = jsonObject.getInt("versionCode");
            versionInfo.apiVersion = jsonObject.getInt("apiVersion");
            versionInfo.apkPath = jsonObject.optString("apkPath", null);
            versionInfo.digest = jsonObject.optString("digest", null);
            versionInfo.from = jsonObject.getInt("from");
            versionInfo.hasInstalled = jsonObject.getBoolean("hasInstalled");
            return versionInfo;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Because toJson returns an empty string on failure, this then prints VersionInfo{}.
        sb.append("VersionInfo{").append(toJson(this)).append("}");
        return sb.toString();
    }
}
