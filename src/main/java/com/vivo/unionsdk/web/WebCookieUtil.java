/*
 * Reads and writes WebView cookies through the app-wide CookieManager. refreshCookies takes the
 * login token and open id from a whitelisted page's cookies, builds a signed set of device and
 * account cookies through buildCookieMap and CookieSigner, and writes it back.
 * writeAnalyticsCookies adds version, package and channel cookies on top of that. The parse
 * helpers turn the same cookie string into account objects, and clearCookies removes every cookie.
 * Writes go through setCookies, one cookie per call with path /.
 */
package com.vivo.unionsdk.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.account.CookieAccount;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.config.OaidInfo;
import com.vivo.unionsdk.open.IdInfo;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;

public class WebCookieUtil {

    /**
     * Returns false when the context is null, the URL is not whitelisted, or the URL has no
     * cookies. Otherwise it writes the signed set and returns true, even when neither login cookie
     * was found; both are then signed as empty strings.
     */
    public static boolean refreshCookies(Context context, String url) {
        if (context == null || !DomainWhitelist.isTrustedDomain(url)) {
            return false;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        if (TextUtils.isEmpty(cookieStr)) {
            return false;
        }

        String vivotoken = "";
        String openid = "";
        // Cookie strings look like "a=1; b=2", so keys are trimmed while values are taken as they
        // stand.
        String[] items = cookieStr.split(";");
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            // An item with no '=', or a value that itself contains '=', does not split into
            // exactly two parts and is skipped.
            String[] kv = item.split("=");
            if (kv.length != 2) {
                continue;
            }

            if (TextUtils.equals(kv[0].trim(), "vivo_account_cookie_iqoo_vivotoken")) {
                vivotoken = kv[1];
            } else if (TextUtils.equals(kv[0].trim(), "vivo_account_cookie_iqoo_openid")) {
                openid = kv[1];
            }
        }

        // Cookies go to the shared domain when the URL contains it, and otherwise to the URL
        // itself.
        String cookieDomain = ".union-cn.example";
        if (!url.contains(cookieDomain)) {
            cookieDomain = url;
        }

        HashMap<String, String> cookieParams = buildCookieMap(context, vivotoken, openid);
        setCookies(cookieDomain, cookieParams);
        return true;
    }

    public static void writeAnalyticsCookies(Context context, String url) {
        if (context == null || !DomainWhitelist.isTrustedDomain(url)) {
            return;
        }

        HashMap<String, String> cookieParams = new HashMap<String, String>();
        // When the refresh succeeds, its signed cookies are already written, so cookieParams stays
        // empty and only the vvc_ entries below are added. When it fails, a signed set with null
        // token and open id is built and written together with them.
        boolean isRefreshed = refreshCookies(context, url);
        if (!isRefreshed) {
            cookieParams = buildCookieMap(context, null, null);
        }

        // These entries are added after signing, so vvc_s does not cover them.
        cookieParams.put("vvc_av", String.valueOf(Build.VERSION.SDK_INT));
        cookieParams.put("vvc_an", Build.VERSION.RELEASE);
        cookieParams.put("vvc_pn", context.getPackageName());
        // A packageName query parameter in the URL overrides the caller's package; the contains
        // check only avoids parsing URLs that cannot have one.
        if (!TextUtils.isEmpty(url) && url.contains("packageName")) {
            Map<String, String> urlparams = UrlHelpers.getUriQueryMap(url);
            if (urlparams != null && urlparams.containsKey("packageName")) {
                cookieParams.put("vvc_pn", urlparams.get("packageName"));
            }
        }
        cookieParams.put("vvc_origin", String.valueOf(0));
        cookieParams.put("vvc_sdkversion", Helpers.formatPackageVersion(context));
        cookieParams.put("vvc_channel_info", ChannelInfoManager.getInstance().getChannelInfo());
        cookieParams.put("vvc_is_vivo", Helpers.isVivoMobile() ? "1" : "0");
        cookieParams.put("vvc_sdk_support", "1");

        // Always written to the shared domain, whatever the URL's host is.
        setCookies(".union-cn.example", cookieParams);
    }


    /**
     * Missing cookies leave the matching fields null.
     */
    public static CookieAccount parseAccountInfo(String url) {
        CookieAccount user = null;
        Map<String, String> values = parseCookies(url);
        String openid = values.get("vivo_account_cookie_iqoo_openid");
        String subopenid = values.get("vvf_subopenid");
        String vivotoken = values.get("vivo_account_cookie_iqoo_vivotoken");
        user = new CookieAccount(openid, subopenid, vivotoken);
        return user;
    }

    public static LoginResult parseUserInfo(String url) {
        Map<String, String> values = parseCookies(url);
        String vivoToken = values.get("vivo_account_cookie_iqoo_vivotoken");
        String openToken = values.get("vvf_opentoken");
        String subOpenId = values.get("vvf_subopenid");
        String phone = values.get("vvf_phone");
        String openId = values.get("vivo_account_cookie_iqoo_openid");
        LOG.d("CookieHelpers", "openid:" + subOpenId);
        LoginResult result = new LoginResult();
        result.setPhoneNum(phone);
        result.setSubOpenId(subOpenId);
        result.setOpentoken(openToken);
        // The open token also serves as the auth token.
        result.setAuthToken(openToken);
        result.setVivoToken(vivoToken);
        // The open id is copied only when it differs from the sub open id, and if it is still null
        // afterwards the sub open id is used. Example: when both are "x", openId is not set at
        // first, then the fallback sets it to "x".
        if (!TextUtils.equals(openId, subOpenId)) {
            result.setOpenId(openId);
        }
        if (result.getOpenId() == null) {
            result.setOpenId(subOpenId);
        }
        return result;
    }

    /**
     * Skips a null context or an empty value. The value is encoded before it is written to the
     * shared domain.
     */
    public static void addAccountSecret(Context context, String param) {
        if (context == null || TextUtils.isEmpty(param)) {
            return;
        }
        HashMap<String, String> cookieParams = new HashMap<String, String>();
        cookieParams.put("vvc_account_secret", SdkConstants.encodeValue(param));
        setCookies(".union-cn.example", cookieParams);
    }

    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * The signature covers every value put before vvc_s and none of the keys. vvc_s is added
     * afterwards, so it is not part of its own input. Elapsed time since boot makes each signature
     * differ between calls.
     */
    private static HashMap<String, String> buildCookieMap(Context context, String token, String openid) {
        HashMap<String, String> params = new HashMap<String, String>();
        addDeviceIds(params, context);
        params.put("vvc_model", SdkConstants.encodeValue(Device.getProductName()));
        params.put("vvc_openid", SdkConstants.encodeValue(openid));
        params.put("vvc_r", SdkConstants.encodeValue(token));
        params.put("vvc_elapsedtime", SdkConstants.encodeValue(String.valueOf(SystemClock.elapsedRealtime())));
        String signStr = CookieSigner.signCookies(context, params);
        params.put("vvc_s", signStr);
        return params;
    }

    /**
     * Never returns null; a URL without cookies gives an empty map. Uses the same splitting rules
     * as refreshCookies, and a repeated name keeps its last value.
     */
    private static Map<String, String> parseCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        Map<String, String> cookieValues = new HashMap<String, String>();
        if (TextUtils.isEmpty(cookieStr)) {
            return cookieValues;
        }
        String[] items = cookieStr.split(";");
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            String[] kv = item.split("=");
            if (kv.length != 2) {
                continue;
            }
            cookieValues.put(kv[0].trim(), kv[1]);
        }

        return cookieValues;
    }

    private static void addDeviceIds(HashMap<String, String> params, Context context) {
        // On Android 9 and later, vvc_oaid and vvc_vaid are always set, as empty strings when no
        // ids are available. The OAID is filled in only when the ids are an OaidInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            IdInfo ids = Device.getDeviceAvalidIds(context);
            if (ids != null) {
                if (ids instanceof OaidInfo) {
                    params.put("vvc_oaid", SdkConstants.encodeValue(((OaidInfo) ids).getOaid()));
                } else {
                    params.put("vvc_oaid", "");
                }
                params.put("vvc_vaid", SdkConstants.encodeValue(ids.getVaid()));
            } else {
                params.put("vvc_oaid", "");
                params.put("vvc_vaid", "");
            }
        }

        // The IMEI is added only below Android 10, and only once the stored login flag is set.
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.vivo.unionsdk.IS_LOGIN", false) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            params.put("vvc_imei", SdkConstants.encodeValue(Device.getImei(context)));
        }
    }

    private static void setCookies(String domain, Map<String, String> cookieSet) {
        // Does nothing for a null domain or for a null or empty map.
        if (domain == null || cookieSet == null || cookieSet.size() <= 0) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Turns on cookie acceptance for the whole app before writing.
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> entry : cookieSet.entrySet()) {
            StringBuilder sb = new StringBuilder();
            // Values are written as given, so any encoding must be done by the caller; a value
            // containing ';' would end the cookie early.
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";path=/;");
            String cookie = sb.toString();
            cookieManager.setCookie(domain, cookie);
        }
    }

    /**
     * On Android 5.0 and later, removal runs asynchronously without a callback and flush persists
     * the change. Older versions use the synchronous removeAllCookie.
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
    }
}
