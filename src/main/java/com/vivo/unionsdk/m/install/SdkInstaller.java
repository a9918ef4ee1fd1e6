/*
 * Installs, loads and removes plugin versions of the SDK, each kept under the app's files
 * directory in vivounionsdk_update/<versionName.hashCode()>. installVersion verifies the package,
 * extracts its native libraries into lib/ and records the version in VersionRegistry. loadPlugin
 * passes the plugin's module meta-data to SdkInitManager and builds a SharedClassLoader over the
 * APK, lib/ and optimizedDir/. uninstall deletes that directory and the APK; all three methods
 * derive the directory with the same formula, so it must stay identical across them.
 */
package com.vivo.unionsdk.m.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.m.version.VersionInfo;
import com.vivo.unionsdk.m.version.VersionRegistry;
import com.vivo.unionsdk.sdk.init.SdkInitManager;
import com.vivo.unionsdk.sdk.init.SharedClassLoader;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;

public class SdkInstaller {

    private static final String TAG = "SdkInstaller";

    /**
     * Returns true when the version passes verification and is then either already installed or
     * extracted and registered; any exception yields false.
     */
    public static boolean installVersion(Context context, VersionInfo versionInfo) {

        // 验证版本合法性
        if (!verifyPackage(versionInfo)) {
            return false;
        }

        boolean success = false;
        try {
            // 已安装则直接成功
            if (versionInfo.hasInstalled) {
                success = true;
            } else {
                // 保存下载的so
                File sdkInstallDir = new File(context.getFilesDir().getAbsolutePath() + "/vivounionsdk_update/" + versionInfo.versionName.hashCode());
                File soLibDir = new File(sdkInstallDir, "lib");
                NativeLibsInstaller.installNativeLibs(context, versionInfo.apkPath, soLibDir.getAbsolutePath());

                // 保存记录
                versionInfo.hasInstalled = true;
                VersionRegistry.getInstance(context).register(versionInfo);
                success = true;

            }
        } catch (Exception e) {
            StabilityReporter.getInstance().report(e, false);
            success = false;
        }
        return success;
    }

    /**
     * 加载插件apk，返回其ClassLoader
     */
    public static ClassLoader loadPlugin(Context context, VersionInfo versionInfo) {
        // 向SdkInitManager放置配置: module 和 apk路径
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(versionInfo.apkPath, PackageManager.GET_META_DATA);
        Bundle metaData = packageArchiveInfo.applicationInfo.metaData;
        if(metaData != null){
            for (String key : metaData.keySet()) {
                if (TextUtils.isEmpty(key)) continue;
                // Only keys with the SDK_MODULE_ prefix are forwarded, and getString gives null
                // for a value that is not a string.
                if(key.startsWith("SDK_MODULE_")){
                    SdkInitManager.getInstance().putConfig(key, metaData.getString(key));
                }
            }
        }
        SdkInitManager.getInstance().putConfig("apkPath", versionInfo.apkPath);

        // 构造classloader
        File sdkInstallDir = new File(context.getFilesDir().getAbsolutePath() + "/vivounionsdk_update/" + versionInfo.versionName.hashCode());
        File soLibDir = new File(sdkInstallDir, "lib");
        File optDir = new File(sdkInstallDir, "optimizedDir");

        // targetSdkVersion >= 34 时将apk设为只读
        try {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            // Android 14 (API 34) requires dynamically loaded code files to be read-only for apps
            // targeting it; a failure here is only logged.
            if (targetSdkVersion >= 34) {
                new File(versionInfo.apkPath).setReadOnly();
            }
        } catch (Throwable t) {
            LOG.i(TAG, "startPackage", t);
        }

        optDir.mkdirs();

        // The parent is the loader of the framework's Context class, so plugin classes resolve
        // against the platform first, and the SDK's own loader is set as the fallback below.
        SharedClassLoader pluginLoader = new SharedClassLoader(versionInfo.apkPath, optDir.getAbsolutePath(),
                soLibDir.getAbsolutePath(), Context.class.getClassLoader());
        // 将当前ClassLoader作为备份classloader
        pluginLoader.setFallbackLoader(SdkInstaller.class.getClassLoader());

        return pluginLoader;
    }

    /**
     * 删除版本apk, so, odex文件
     */
    public static void uninstall(Context context, VersionInfo versionInfo) {
        File sdkInstallDir = new File(context.getFilesDir().getAbsolutePath() + "/vivounionsdk_update/" + versionInfo.versionName.hashCode());
        // Removes lib/ and optimizedDir/ for this version.
        FileUtils.delete(sdkInstallDir);

        File apkFile = new File(versionInfo.apkPath);
        // after 34
        try {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= 34) {
                // Undoes the read-only mark that loadPlugin sets under the same target check,
                // before the APK is deleted.
                apkFile.setWritable(true);
            }
        } catch (Throwable t) {
            LOG.i(TAG, "startPackage", t);
        }
        FileUtils.delete(apkFile);
    }

    /**
     * 验证版本包合法性
     */
    private static boolean verifyPackage(VersionInfo versionInfo) {
        // 调用入口必须判空
        if(versionInfo == null) return false;
        // 当前文件
        File apkFile = new File(versionInfo.apkPath);
        // 验证版本
        if (1 != versionInfo.apiVersion
                || 4810 >= versionInfo.versionCode) {
            // Reached when apiVersion is not 1 or versionCode is 4810 or lower; e.g. versionCode
            // 4811 with apiVersion 1 passes.
            LOG.e(TAG, "verify version error");
            return false;
        }
        // 验证摘要
        String digest = FileUtils.digest(apkFile, "SHA-256");
        // The SHA-256 of the downloaded APK must equal the digest delivered with the version,
        // compared as strings.
        if (!TextUtils.equals(digest, versionInfo.digest)) {
            LOG.e(TAG, "verify digest error expect=" + versionInfo.digest + " but actual=" + digest);
            return false;
        }
        // 验证签名
        String signSha256 = Helpers.getSignatureSha256(versionInfo.apkPath);
        // The signing certificate's SHA-256 must equal this fixed value, so packages signed with
        // any other key are rejected.
        if (!"D18650CDE78C0CE66E1C1AF75DEE8C7772D4B8BB50239FA58A76E8F68EED2A9E".equals(signSha256)) {
            LOG.e(TAG, "sign verify error : " + signSha256);
            return false;
        }
        return true;
    }

}
