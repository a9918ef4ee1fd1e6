/*
 * Sends analytics events and payment reports for the host app. Every report overload ends in
 * AnalyticsReporter.reportAnalytics, and they differ only in which arguments they fix. track turns
 * an event id and positional strings into a parameter map and passes it to reportEvent, which adds
 * the current package, that package's login session tokens and its app type. reportPayInfo posts
 * order details to the report URL and then records the outcome as event 9043 through track, so one
 * payment report also produces an analytics event.
 */
package com.vivo.unionsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataResult;
import com.vivo.unionsdk.network.HttpError;
import com.vivo.unionsdk.network.HttpRequester;
import com.vivo.unionsdk.network.ResponseParser;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.NetworkUnit;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    public static void syncCookies(Context context) {
        AnalyticsReporter.syncCookies(context);
    }

    /**
     * Does nothing when the event id is empty or the context is null. Custom values are numbered
     * from 1 in argument order: track(ctx, "e", "a", "b") yields key=e, custom1=a, custom2=b.
     */
    public static void track(Context context, String eventId, String... customs) {
        if (!TextUtils.isEmpty(eventId) && context != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("key", eventId);
            for (int i = 1; i <= customs.length; i++) {
                params.put("custom" + i, customs[i - 1]);
            }
            reportEvent(params, context);
        }
    }

    /**
     * Needs a non-null context; track checks this before calling. Tokens come from the session
     * stored for this package, and both stay null when there is none. The vivo token goes in the
     * tag slot of reportFull, and cookies are always added.
     */
    public static void reportEvent(HashMap<String, String> params, Context context) {
        String token = null;
        String openToken = null;
        String packageName = context.getPackageName();
        LoginResult session = AccountManager.getInstance().getSessionByPackage(packageName);
        if (session != null) {
            openToken = session.getOpentoken();
            token = session.getVivoToken();
        }
        int type = SdkSession.getAppType(context, packageName);
        reportFull(params, context, type, packageName, openToken, token, true);
    }

    /**
     * Adds cookies and sends a null tag, because reportWithFlag passes null for the tag.
     */
    public static void reportDefault(HashMap<String, String> params, Context context, int type, String packageName, String openToken) {
        reportWithFlag(params, context, type, packageName, openToken, true);
    }

    public static void reportWithTag(HashMap<String, String> params, Context context, int type, String packageName, String openToken, String tag) {
        reportFull(params, context, type, packageName, openToken, tag, true);
    }

    public static void reportWithFlag(HashMap<String, String> params, Context context, int type, String packageName, String openToken, boolean addCookie) {
        AnalyticsReporter.reportAnalytics(params, context, type, packageName, openToken, null, addCookie);
    }

    public static void reportFull(HashMap<String, String> params, Context context, int type, String packageName, String openToken, String tag, boolean addCookie) {
        AnalyticsReporter.reportAnalytics(params, context, type, packageName, openToken, tag, addCookie);
    }

    /**
     * The two order numbers are added only when non-empty, so a payment without a transaction
     * number sends no orderNumber key at all.
     */
    public static void reportPayInfo(final Context context, VivoPayInfo payInfo) {
        HashMap<String, String> params = new HashMap<>();
        AnalyticsReporter.addDeviceIds(params, context);
        params.put("model", Device.getProductName());
        params.put("version", "1.0.0");
        params.put("appid", payInfo.getAppId());
        if (!TextUtils.isEmpty(payInfo.getTransNo())) {
            params.put("orderNumber", payInfo.getTransNo());
        }
        if (!TextUtils.isEmpty(payInfo.getCpOrderNo())) {
            params.put("cpOrderNumber", payInfo.getCpOrderNo());
        }
        params.put("channelInfo", ChannelInfoManager.getInstance().getChannelInfo());
        params.put("sdkversion", "4.8.1.0");
        HttpRequester.post(SdkConstants.reportUrl, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult data) {
                boolean success = true;
                // A missing result, or any response code other than 200, counts as failure.
                if (data == null || data.getRespCode() != 200) {
                    success = false;
                }
                // On success the report carries the channel info. On failure it carries the result
                // message, or an empty string when no result arrived.
                reportResult(context, success, success ? ChannelInfoManager.getInstance().getChannelInfo() : data == null ? "" : data.getMessage());
            }

            @Override
            public void onDataLoadFailed(HttpError reason) {
                // Transport errors are reported as failures, with the error message as the result
                // text.
                reportResult(context, false, reason.getMessage());
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject jsonObject) throws JSONException {
                // Only respMsg and respCode are read, each only when present. A null JSON object
                // yields a null result, and the success callback above treats a null result as
                // failure.
                if (jsonObject != null) {
                    DataResult dataResult = new DataResult();
                    if (jsonObject.has("respMsg")) {
                        dataResult.setRespMsg(jsonObject.getString("respMsg"));
                    }
                    if (jsonObject.has("respCode")) {
                        dataResult.setRespCode(jsonObject.getInt("respCode"));
                    }
                    return dataResult;
                }
                return null;
            }
        });
    }

    /**
     * Sends event 9043 with custom1 as the app version name, custom2 as "1" or "0", custom3 as the
     * result text and custom4 as the connection type. Any exception is caught and dropped, so it
     * cannot escape the HTTP callback.
     */
    private static void reportResult(Context context, boolean success, String result) {
        try {
            track(context, "9043", Helpers.getAppVersionName(context, context.getPackageName()), success ? "1" : "0", result, NetworkUnit.getConnectionType(context));
        } catch (Exception e) {
        }
    }

    // No-op.
    public static void reportSimpleEvent(Context context, String eventId) {
    }
}
