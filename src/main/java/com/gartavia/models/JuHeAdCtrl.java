/*
 * Reports game lifecycle events (first launch, account registration, role login, level up) to an
 * ad backend, and asks that backend whether a forced app update is due. Each report builds a query
 * string of game id, channel id and device identifiers, Base64-encodes it, and signs it with
 * SHA-256 over the encoded text plus a constant secret. The result is sent as "data=...&sign=..."
 * through JuHeWebAction. The game id and channel id come from setAdParams overrides when set,
 * otherwise from juhe_config.xml and a chain of channel readers. A SharedPreferences flag keyed by
 * game id makes the launch report repeat on each launch until its response callback has run once.
 */
package com.gartavia.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.oaid.JuHeSdkOaidImp;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeDeviceInfo;
import com.gartavia.toufang.FilterCallBack;
import com.gartavia.toufang.JuHeHuaWeiChannelTool;
import com.gartavia.toufang.JuHeSDKTouFang;
import com.gartavia.toufang.JuHeTencentChannelTool;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeSHA256;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;
import com.gartavia.vasdolly.helper.ChannelReaderUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through instance(); both id fields are overrides that, while null, make
 * getAdGid and getAdId look the values up again on every call.
 */
public class JuHeAdCtrl {

    /**
     * Created on the first instance() call and reused afterwards.
     */
    public static JuHeAdCtrl model;
    /**
     * Static, so a gid set through setAdParams is shared by every instance.
     */
    private static String gid;
    private String adid;

    public static JuHeAdCtrl instance() {
        if (model == null) {
            model = new JuHeAdCtrl();
        }
        return model;
    }

    /**
     * Call before any report for the overrides to take effect; passing null restores the lookup.
     * Changing gid also changes which first-open flag file IsFirstOpen reads, so a new gid reports
     * the launch event again.
     */
    public void setAdParams(Activity activity, String gid, String adid) {
        this.gid = gid;
        this.adid = adid;
    }

    /**
     * Sends the "active" event only while the first-open flag for the current gid is true;
     * deduction_code is forwarded unchanged, and idfa and idfv both carry the getImei value.
     */
    public void doNewAdInstall(final Activity activity, int deduction_code) {
        if (IsFirstOpen(activity)) {
            String data = "do=active&is_crack=0&gid=" + getAdGid(activity) +
                    "&net_isp=" + JuHeDeviceInfo.instance().getNetIsp(activity) +
                    "&os_ver=" + Build.VERSION.RELEASE +
                    "&netconn_type=" + JuHeDeviceInfo.instance().getNetworkStatus(activity) +
                    "&machine_version=" + Build.MODEL +
                    "&mac=" + JuHeDeviceInfo.instance().getMacAddr(activity) +
                    "&idfa=" + JuHeDeviceInfo.instance().getImei(activity) +
                    "&idfv=" + JuHeDeviceInfo.instance().getImei(activity) +
                    "&os=android&adid=" + getAdId(activity) +
                    "&oaid=" + JuHeSdkOaidImp.getInstance(activity).getOaid() +
                    "&deduction_code=" + deduction_code;
            Log.d("kxd", "doNewAdInstall, data = " + data);
            // Base64.DEFAULT inserts line breaks every 76 characters and at the end, and the
            // signature covers that exact text, so changing the flags changes what the server must
            // verify.
            String dataEncode = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
            // The signature is SHA-256 of the encoded data followed by the secret; reordering the
            // concatenation or signing the raw data would produce a different sign value.
            String sign = JuHeSHA256.shaEncrypt(dataEncode + JuHeConstants.SJJH_NEW_AD_API_SECRET);
            String param_str = "data=" + dataEncode + "&sign=" + sign;
            JuHeWebAction.getInstance().doJuHeSendAdInfo(param_str, new JuHeWebResult() {
                @Override
                public void result(String res) {
                    // The flag is cleared only here and the response text is not inspected, so if
                    // this callback never runs the event is sent again on the next launch.
                    setIsFirstOpen(activity, false);
                }
            });
        }
    }

    /**
     * The login report is sent only once JuHeSDKTouFang.roleLogin calls back with a deduction
     * code. roleLogin takes the role fields before the server fields, unlike this method's
     * parameter order.
     */
    public void doNewAdRoleLogin(final Activity activity, final String userid, final String server_id, final String server_name, final String role_id, final String role_name, final String role_level) {
        JuHeSDKTouFang.instance().roleLogin(activity, userid, role_id, role_name, server_id, server_name, role_level, new FilterCallBack() {
            @Override
            public void filterResult(int deduction_code) {
                // server_name, role_name and role_level go only to roleLogin; this payload carries
                // user, server id and role id.
                String data = "do=login&is_crack=0&gid=" + getAdGid(activity) +
                        "&user_name=" + userid +
                        "&server_id=" + server_id +
                        "&role_id=" + role_id +
                        "&net_isp=" + JuHeDeviceInfo.instance().getNetIsp(activity) +
                        "&os_ver=" + Build.VERSION.RELEASE +
                        "&netconn_type=" + JuHeDeviceInfo.instance().getNetworkStatus(activity) +
                        "&machine_version=" + Build.MODEL +
                        "&mac=" + JuHeDeviceInfo.instance().getMacAddr(activity) +
                        "&idfa=" + JuHeDeviceInfo.instance().getImei(activity) +
                        "&idfv=" + JuHeDeviceInfo.instance().getImei(activity) +
                        "&os=android&adid=" + getAdId(activity) +
                        "&platform=juhe" +
                        "&oaid=" + JuHeSdkOaidImp.getInstance(activity).getOaid() +
                        "&deduction_code=" + deduction_code;
                Log.d("kxd", "doNewAdRoleLogin, data = " + data);
                String dataEncode = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
                String sign = JuHeSHA256.shaEncrypt(dataEncode + JuHeConstants.SJJH_NEW_AD_API_SECRET);
                String param_str = "data=" + dataEncode + "&sign=" + sign;
                JuHeWebAction.getInstance().doJuHeSendAdInfo(param_str, new JuHeWebResult() {
                    @Override
                    public void result(String res) {
                    }
                });
            }
        });
    }

    /**
     * Unlike register and login, the level-up report goes out at once with no filter callback, no
     * deduction code and no adid.
     */
    public void doNewAdLevelUp(final Activity activity, final String userid, final String roleid, final String serverid, final String level) {
        String data = "do=update_level&is_crack=0&gid=" + getAdGid(activity) +
                "&server_id=" + serverid +
                "&user_name=" + userid +
                "&level=" + level +
                "&role_id=" + roleid +
                "&mac=" + JuHeDeviceInfo.instance().getMacAddr(activity) +
                "&idfa=" + JuHeDeviceInfo.instance().getImei(activity) +
                "&platform=juhe" +
                "&os=android" +
                "&oaid=" + JuHeSdkOaidImp.getInstance(activity).getOaid();
        Log.d("kxd", "doNewAdLevelUp, data = " + data);
        String dataEncode = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
        String sign = JuHeSHA256.shaEncrypt(dataEncode + JuHeConstants.SJJH_NEW_AD_API_SECRET);
        String param_str = "data=" + dataEncode + "&sign=" + sign;
        JuHeWebAction.getInstance().doJuHeSendAdInfo(param_str, new JuHeWebResult() {
            @Override
            public void result(String res) {
            }
        });
    }

    public void doNewAdCheckUpdate(final Activity activity) {
        // Stays 0 if the package lookup throws, so the server then receives code_var=0.
        int versioncode = 0;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
            Log.e("kxd", "VersionInfo Exception", e);
        }
        String data = "adid=" + getAdId(activity) + "&code_var=" + versioncode;
        Log.d("kxd", "doNewAdCheckUpdate, data = " + data);
        String dataEncode = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
        String sign = JuHeSHA256.shaEncrypt(dataEncode + JuHeConstants.SJJH_NEW_AD_API_SECRET);
        String param_str = "data=" + dataEncode + "&sign=" + sign;
        // Uses the update-check endpoint rather than the ad-report one; only this request reads
        // the response.
        JuHeWebAction.getInstance().doJuHeCheckAdUpdata(param_str, new JuHeWebResult() {
            @Override
            public void result(String res) {
                if (res != null) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        // Android's getString coerces values, so a boolean true matches "true" as
                        // well as the string. A missing key throws and is caught below, so no
                        // dialog appears.
                        if (obj.getString("success").equals("true")) {
                            // Reading "data" as a string and parsing it again accepts both a
                            // nested object and a JSON text string.
                            JSONObject dataObj = new JSONObject(obj.getString("data"));
                            final String url = dataObj.getString("download_url");

                            // No negative button and setCancelable(false): the user can only press
                            // the button, which opens download_url in whatever app handles
                            // ACTION_VIEW.
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setTitle("版本更新!");
                            dialog.setMessage("检查到有新的版本，请先更新版本！");
                            dialog.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
                                            activity.startActivity(intent);
                                        }
                                    });
                            dialog.setCancelable(false);
                            dialog.create();
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same payload shape as the login report, but with do=reg, a fixed server_id of 0 and no role
     * id.
     */
    public void doNewAdRegister(final Activity activity, final String userid) {
        JuHeSDKTouFang.instance().register(activity, userid, new FilterCallBack() {
            @Override
            public void filterResult(int deduction_code) {
                String data = "do=reg&is_crack=0&gid=" + getAdGid(activity) +
                        "&user_name=" + userid +
                        "&server_id=" + 0 +
                        "&net_isp=" + JuHeDeviceInfo.instance().getNetIsp(activity) +
                        "&os_ver=" + Build.VERSION.RELEASE +
                        "&netconn_type=" + JuHeDeviceInfo.instance().getNetworkStatus(activity) +
                        "&machine_version=" + Build.MODEL +
                        "&mac=" + JuHeDeviceInfo.instance().getMacAddr(activity) +
                        "&idfa=" + JuHeDeviceInfo.instance().getImei(activity) +
                        "&idfv=" + JuHeDeviceInfo.instance().getImei(activity) +
                        "&os=android&adid=" + getAdId(activity) +
                        "&platform=juhe" +
                        "&oaid=" + JuHeSdkOaidImp.getInstance(activity).getOaid() +
                        "&deduction_code=" + deduction_code;
                Log.d("kxd", "doNewAdRegister, data = " + data);
                String dataEncode = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
                String sign = JuHeSHA256.shaEncrypt(dataEncode + JuHeConstants.SJJH_NEW_AD_API_SECRET);
                String param_str = "data=" + dataEncode + "&sign=" + sign;
                JuHeWebAction.getInstance().doJuHeSendAdInfo(param_str, new JuHeWebResult() {
                    @Override
                    public void result(String res) {

                    }
                });
            }
        });
    }

    /**
     * Resolution order: the static override, then JuHe_AD_GID from juhe_config.xml. If that is
     * absent, "0", "null" or empty, JuHe_Package_Id plus 2000 is used; for example, package id 15
     * gives "2015". A missing or non-numeric package id makes parseInt throw
     * NumberFormatException. Nothing is cached, so every report rereads the XML.
     */
    public String getAdGid(Activity activity) {
        String gidStr = "";
        if (gid != null) {
            gidStr = gid;
        } else {
            gidStr = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AD_GID");
            String packageIdInXml = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
            if (gidStr == null) {
                int packageid = Integer.parseInt(packageIdInXml);
                gidStr = String.valueOf(packageid + 2000);
            } else if (gidStr.equals("0") || gidStr.equals("null") || gidStr.equals("")) {
                int packageid = Integer.parseInt(packageIdInXml);
                gidStr = String.valueOf(packageid + 2000);
            }
        }
        return gidStr;
    }

    /**
     * Tries each channel source in turn and keeps the first result that is neither null nor empty.
     * The order is the adid override, HumeSDK, JuHeTencentChannelTool, TurboHelper,
     * JuHeHuaWeiChannelTool keyed by bundle id, ChannelReaderUtil, the JuHe_AD_ADID config entry,
     * and finally "0". No result is cached.
     */
    public String getAdId(Activity activity) {
        String channel = "";

        if (adid != null) {
            channel = adid;
        } else {
            channel = HumeSDK.getChannel(activity);
            Log.d("kxd", "HumeSDK.getChannel = " + channel);
            if (channel == null || channel.isEmpty()) {
                channel = JuHeTencentChannelTool.getChannel(activity);
                Log.d("kxd", "Tencent.getChannel = " + channel);
                if (channel == null || channel.isEmpty()) {
                    channel =  TurboHelper.getChannel(activity);
                    Log.d("kxd", "ks TurboHelper.getChannel = " + channel);
                    if (channel == null || channel.isEmpty()) {
                        channel = JuHeHuaWeiChannelTool.getChannelId(activity, JuHeAppInfo.instance().getBundleId(activity));
                        Log.d("kxd", "huawei channel = " + channel);
                        if (channel == null || channel.isEmpty()) {
                            // This fixed id is handed unchanged to ChannelReaderUtil as the key to
                            // read.
                            int id = -2012129795;
                            String adId = ChannelReaderUtil.getChannel(activity, id);
                            Log.d("kxd", "adId1 = " + adId);
                            // Only the last two sources use checkEmpty, so here "0" and "null"
                            // also count as missing; earlier sources accept any non-empty string,
                            // "0" included.
                            if (checkEmpty(adId)) {
                                //读juhe_config.xml中配的adid
                                adId = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AD_ADID");
                                Log.d("kxd", "adId2 = " + adId);
                                if (checkEmpty(adId)) {
                                    adId = "0";
                                    Log.d("kxd", "adId3 = " + adId);
                                }
                            }
                            Log.d("kxd", "adId4 = " + adId);
                            channel = adId;
                        }
                    }
                }
            }
        }

        return channel;
    }

    /**
     * Scans the installed APK as a zip and stops at the first entry whose name starts with
     * META-INF/channel. It returns that entry's last line, or "" when there is no such entry, the
     * size is 0 or unknown (getSize returns -1), or reading fails.
     */
    private static String getChannelFromApk(Context context, String channelKey) {
        String channel = null;

        String sourceDir = context.getApplicationInfo().sourceDir;

        String key = "META-INF/" + channelKey;

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    if (entry.getSize() > 0) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(entry)));
                        String line = null;
                        // Every line overwrites the previous one, so a multi-line entry yields
                        // only its final line.
                        while ((line = br.readLine()) != null) {
                            channel = line;
                        }
                        br.close();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            Log.d("kxd", "" + e);
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                Log.d("kxd", "" + e);
            }
        }

        if (channel == null) {
            channel = "";
        }
        return channel;
    }

    /**
     * Treats the literal strings "null" and "0" as empty alongside null and "".
     */
    public boolean checkEmpty(String str) {
        return str == null || str.equals("") || str.equals("null") || str.equals("0");
    }

    /**
     * The preferences file name includes the gid, so each gid keeps its own flag. The default of
     * true means a fresh install or cleared app data counts as a first open.
     */
    public boolean IsFirstOpen(Activity activity) {
        String tag = "SJJH_AD_IS_INSTALLED_" + getAdGid(activity);
        final SharedPreferences installData =
                activity.getSharedPreferences(tag, Context.MODE_PRIVATE);
        Log.e("kxd", "installData, FIRST_OPEN : " + installData.getBoolean("FIRST_OPEN", true));
        return installData.getBoolean("FIRST_OPEN", true);
    }

    public void setIsFirstOpen(Activity activity, boolean isFirstOpen) {
        String tag = "SJJH_AD_IS_INSTALLED_" + getAdGid(activity);
        final SharedPreferences installData =
                activity.getSharedPreferences(tag, Context.MODE_PRIVATE);

        // commit writes synchronously, so the cleared flag is on disk before this returns.
        installData.edit().putBoolean("FIRST_OPEN", isFirstOpen).commit();
    }
}
