/*
 * Sends statistics events to the analytics URL. reportAnalytics adds common fields to the caller's
 * map: package, app type, device model, sdk version, channel, time and device ids. It can also add
 * the web cookie for that URL, then posts the map with no listener or parser. syncCookies writes
 * the sdk's cookies for the same URL, and the addCookie option reads them back.
 */
package com.vivo.unionsdk.report;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.config.OaidInfo;
import com.vivo.unionsdk.network.HttpRequester;
import com.vivo.unionsdk.open.IdInfo;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.web.WebCookieUtil;

import java.util.HashMap;

/**
 * 事件上报到统计服务
 */
public class AnalyticsReporter {

    // writes the sdk's cookies for the report server
    public static void syncCookies(Context context) {
        WebCookieUtil.writeAnalyticsCookies(context, SdkConstants.ANALYTICS_URL);
    }

    /**
     * Fills in the caller's map, so the added fields remain in it after the call, and caller keys
     * with the same names are overwritten.
     */
    public static void reportAnalytics(HashMap<String, String> params, Context context, int type, String packageName,
                                       String openToken, String tag, boolean addCookie) {
        params.put("pkgName", packageName);
        params.put("appType", String.valueOf(type));
        params.put("model", Device.getProductName());
        // A fixed version string is sent with every event.
        params.put("sdkversion", "4.8.1.0");
        params.put("channelInfo", ChannelInfoManager.getInstance().getChannelInfo());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(openToken)) {
            params.put("opentoken", openToken);
        }
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        addDeviceIds(params, context);
        if (addCookie) {
            // Any Throwable from reading the cookie only drops the cookie field; the event is
            // still sent.
            try {
                String cookie = CookieManager.getInstance().getCookie(SdkConstants.ANALYTICS_URL);
                if (!TextUtils.isEmpty(cookie)) {
                    params.put("cookie", cookie);
                }
            } catch (Throwable t) {
                LOG.e("AnalyticsReporter", "read cookie", t);
            }
        }
        LOG.d("AnalyticsReporter", "report event " + params.get("key"));
        // No listener is given, so the caller receives no success or failure for the event.
        HttpRequester.post(SdkConstants.ANALYTICS_URL, params, null, null);
    }

    public static void addDeviceIds(HashMap<String, String> params, Context context) {
        IdInfo ids = Device.getDeviceAvalidIds(context);
        if (ids != null) {
            params.put("vaid", ids.getVaid());
            // oaid is filled only when the id object is an OaidInfo; otherwise it is an empty
            // string.
            params.put("oaid", ids instanceof OaidInfo ? ((OaidInfo) ids).getOaid() : "");
        }
        // imei is added only below Android Q, and only when the stored login flag is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.vivo.unionsdk.IS_LOGIN", false)) {
            params.put("imei", Device.getImei(context));
        }
    }
}
