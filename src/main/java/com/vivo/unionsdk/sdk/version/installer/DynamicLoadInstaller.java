/*
 * Checks for a newer plugin version, downloads it, and installs it on a later call.
 * checkVersionInfo posts the package name and local version to the version URL, and its parser
 * keeps only the response's "data" object. A 200 reply whose versionCode is higher than the local
 * one goes to download, which skips versions the registry marks as removed, copies the apk into
 * app storage and saves its VersionInfo as JSON under the "pendingVersion" pref. install is called
 * separately: it reads that pref, clears it, hands the version to SdkInstaller and deletes the apk
 * if installation fails.
 */
package com.vivo.unionsdk.sdk.version.installer;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.SdkPrefs;
import com.vivo.unionsdk.m.install.SdkInstaller;
import com.vivo.unionsdk.m.version.VersionInfo;
import com.vivo.unionsdk.m.version.VersionRegistry;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataResult;
import com.vivo.unionsdk.network.HttpError;
import com.vivo.unionsdk.network.HttpRequester;
import com.vivo.unionsdk.network.ResponseParser;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件版本的下载与安装: checkVersionInfo 向服务端查询并下载更新的插件, install 在下次启动时安装它
 */
public class DynamicLoadInstaller {

    private static final String TAG = "DynamicLoadInstaller";
    /**
     * Sent to the server and used as the threshold: a remote versionCode of 4810 is ignored, while
     * 4811 triggers a download.
     */
    private static final int LOCAL_VERSION_CODE = 4810;

    public static void checkVersionInfo(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("sdkVersion", "4.8.1.0");
        params.put("versionCode", String.valueOf(LOCAL_VERSION_CODE));
        params.put("apiVersion", "1");
        HttpRequester.post(SdkConstants.VERSION_URL, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
                JSONObject data = (JSONObject) result.getData();
                // optInt gives 0 when versionCode is missing, so a reply without it never passes
                // this check.
                if (result.getRespCode() != 200 || data == null || data.optInt("versionCode") <= LOCAL_VERSION_CODE) {
                    LOG.d(TAG, "checkVersionInfo, no newer version");
                    return;
                }
                download(context, data);
            }

            @Override
            public void onDataLoadFailed(HttpError error) {
                LOG.e(TAG, "checkVersionInfo " + error);
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject jsonObject) throws JSONException {
                DataResult result = newResult(jsonObject);
                // optJSONObject yields null when "data" is absent or is not an object, and
                // onDataLoadSucceeded then returns early.
                result.setData(jsonObject.optJSONObject("data"));
                return result;
            }
        });
    }

    private static void download(Context context, JSONObject data) {
        VersionInfo version = new VersionInfo();
        version.versionName = data.optString("versionName");
        version.versionCode = data.optInt("versionCode");
        version.apiVersion = data.optInt("apiVersion");
        version.digest = data.optString("digest");
        version.from = 1;
        if (VersionRegistry.getInstance(context).isRemoved(version.versionName)) {
            LOG.d(TAG, "download, version was removed : " + version.versionName);
            return;
        }
        File apk = new File(context.getFilesDir(), "vivounionsdk_download/" + version.versionName + ".apk");
        version.apkPath = apk.getAbsolutePath();
        try {
            FileUtils.copyToFile(new URL(data.optString("url")).openStream(), apk, true);
            // The pending entry is written only after the copy returns without throwing, so
            // install only sees a version whose file copy finished.
            SdkPrefs.getInstance(context).putString("pendingVersion", VersionInfo.toJson(version));
            LOG.d(TAG, "download, ready to install " + version);
        } catch (Exception e) {
            LOG.e(TAG, "download " + version.versionName, e);
            // Removes the partial file; any earlier "pendingVersion" entry is left unchanged.
            FileUtils.delete(apk);
        }
    }

    // installs the downloaded version, if any; a version that fails verification is deleted
    public static void install(Context context) {
        SdkPrefs prefs = SdkPrefs.getInstance(context);
        VersionInfo pending = VersionInfo.fromJson(prefs.getString("pendingVersion", ""));
        if (pending == null) {
            return;
        }
        // The pref is cleared before installing, so a version that fails or breaks installation is
        // not tried again on the next call.
        prefs.putString("pendingVersion", "");
        if (!SdkInstaller.installVersion(context, pending)) {
            LOG.e(TAG, "install failed : " + pending.versionName);
            FileUtils.delete(new File(pending.apkPath));
        }
    }
}
