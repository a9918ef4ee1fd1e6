/*
 * Reads app-level values from the package manager: the NortaLor_AppID and NortaLor_AppKey manifest
 * metadata, version name and code, package name and first-install time. Failures are logged, and
 * the method returns null, or an empty string for the install time.
 */
package com.nortalor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HyAppApis {
    /**
     * A missing metadata bundle throws inside the try and gives null. An empty value also counts
     * as absent. Non-string metadata is converted with String.valueOf, so an integer 123 becomes
     * "123". The activity must be non-null, because getPackageName is called outside the try.
     */
    public static String getAppId(Activity activity){
        String appID = null;
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Object value = app.metaData.get("NortaLor_AppID");
            if(value != null && !String.valueOf(value).equals("")){
                appID = String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appID;
    }

    /**
     * Follows the same rules as getAppId, but reads the NortaLor_AppKey entry.
     */
    public static String getAppKey(Activity activity){
        String appKey = null;
        String packageName = activity.getPackageName();
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Object value = app.metaData.get("NortaLor_AppKey");
            if(value != null && !String.valueOf(value).equals("")){
                appKey = String.valueOf(value);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return appKey;
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The integer version code is turned into text, so 7 becomes "7". It is null if the package
     * lookup fails.
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    /**
     * Formats firstInstallTime in milliseconds with the default format selected by the null
     * argument. It gives "" instead of null on failure.
     */
    public static String getAppInstallTime(Context context) {
        String ret = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            ret = NortaLorUtils.getTimeFormate(pinfo.firstInstallTime, null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
