package com.vivo.unionsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebCookieUtilTest {

    static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void writesSignedAnalyticsCookiesForUnionDomainsOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookies(null);
        WebCookieUtil.writeAnalyticsCookies(app, "https://login.portal.example/l");
        WebCookieUtil.writeAnalyticsCookies(app, "http://m.union-cn.example/l");
        assertFalse(cm.hasCookies());

        String url = "https://m.union-cn.example/page?packageName=com.game.x";
        cm.setCookie(url, "vivo_account_cookie_iqoo_openid=o-7");
        cm.setCookie(url, "vivo_account_cookie_iqoo_vivotoken=t-7");
        WebCookieUtil.writeAnalyticsCookies(app, url);
        Map<String, String> c = new HashMap<>();
        for (String item : cm.getCookie(".union-cn.example").split("; ")) {
            c.put(item.substring(0, item.indexOf('=')), item.substring(item.indexOf('=') + 1));
        }
        assertEquals("o-7", c.get("vvc_openid"));
        assertEquals("t-7", c.get("vvc_r"));
        assertEquals("com.game.x", c.get("vvc_pn"));
        List<String> signed = new ArrayList<>();
        for (String k : new String[]{"vvc_oaid", "vvc_vaid", "vvc_model", "vvc_openid", "vvc_r", "vvc_elapsedtime"}) {
            signed.add(URLDecoder.decode(c.get(k), "UTF-8"));
        }
        Collections.sort(signed);
        assertEquals("2%7C" + sha256(":" + String.join(":", signed)), c.get("vvc_s"));
    }

    @Test
    public void signsAValueWhosePercentIsNoEscapeAsItIs() throws Exception {
        HashMap<String, String> values = new HashMap<>();
        values.put("vvc_r", "50%");
        assertEquals("2%7C" + sha256(":50%"), CookieSigner.signCookies(RuntimeEnvironment.getApplication(), values));
    }

    @Test
    public void parsesTheAccountCookiesOfASubAccount() {
        String page = "https://login.portal.example/done";
        CookieManager cm = CookieManager.getInstance();
        for (String cookie : new String[]{"vivo_account_cookie_iqoo_openid=main-1", "vvf_subopenid=sub-1",
                "vivo_account_cookie_iqoo_vivotoken=vt-1", "vvf_opentoken=ot-1"}) {
            cm.setCookie(page, cookie);
        }
        LoginResult r = WebCookieUtil.parseUserInfo(page);
        assertEquals("main-1", r.getOpenId());
        assertEquals("sub-1", r.getSubOpenId());
        assertEquals("ot-1", r.getAuthToken());
        assertEquals("vt-1", r.getVivoToken());
        assertEquals("main-1", WebCookieUtil.parseAccountInfo(page).getOpenId());
    }
}
