package com.vivo.unionsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.lifecycle.WebManager;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.pay.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String LOGIN = "https://login.portal.example/union/login";

    static ActivityController<PluginActivity> host(Intent intent) {
        return Robolectric.buildActivity(PluginActivity.class, intent).setup();
    }

    /**
     * The j_type and pageType extras make the plugin host show the web page at webUrl.
     */
    static ActivityController<PluginActivity> host(String url, String pageType) {
        return host(new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class)
                .putExtra("j_type", "1001").putExtra("webUrl", url).putExtra("pageType", pageType));
    }

    static WebView webView(ActivityController<PluginActivity> host) {
        ViewGroup content = host.get().findViewById(android.R.id.content);
        // The WebView is the first child of the content's first child, so changing the layout
        // breaks these lookups.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static WebActivity.JsBridge bridge(ActivityController<PluginActivity> host) {
        // null means no bridge was added under "AppWebClient".
        return (WebActivity.JsBridge) shadowOf(webView(host)).getJavascriptInterface("AppWebClient");
    }

    @Test
    public void onlyTrustedPagesGetTheBridge() {
        ActivityController<PluginActivity> login = host(LOGIN, "0");
        assertNotNull(bridge(login));
        // "?from=native" is appended to the url actually loaded.
        assertEquals(LOGIN + "?from=native", shadowOf(webView(login)).getLastLoadedUrl());
        // The host must match exactly: a longer host, user info before the host, and a file url
        // are all refused.
        for (String url : new String[]{"https://login.portal.example.evil.example/", "https://user@login.portal.example/",
                "file:///login.portal.example/"}) {
            assertNull(url, bridge(host(url, "0")));
        }
    }

    @Test
    public void bridgeLogoutClearHistoryFingerCodeAndClose() throws Exception {
        ActivityController<PluginActivity> host = host(LOGIN, "0");
        WebView web = webView(host);
        WebActivity.JsBridge bridge = bridge(host);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(LOGIN, "vivo_account_cookie_iqoo_openid=o1");
        // 0 keeps cookies, 1 removes every cookie, not only the account one.
        bridge.onVivoAccountLogout(0);
        assertNotNull(cookies.getCookie(LOGIN));
        bridge.onVivoAccountLogout(1);
        assertFalse(cookies.hasCookies());

        shadowOf(web).pushEntryToHistory("a");
        shadowOf(web).pushEntryToHistory("b");
        // With 1 the history is cleared at the next history update, so going back is still
        // possible until then.
        bridge.clearHistory(1);
        assertTrue(web.canGoBack());
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "b", false);
        assertFalse(web.canGoBack());
        shadowOf(web).pushEntryToHistory("c");
        // With 0 the clear is posted to the main looper, so it takes effect only after the looper
        // runs.
        bridge.clearHistory(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.canGoBack());

        // a link off the whitelist is not loaded and leaves the page trusted
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://evil.example/"));
        assertEquals(LOGIN + "?from=native", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebCookieUtilTest.sha256(Build.FINGERPRINT + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|"
                + Build.HARDWARE), bridge.getFingerCode());
        // a whitelisted page that is not a trusted page gets no finger code
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.union.example/p"));
        // Such a page gets an empty string, not null.
        assertEquals("", bridge.getFingerCode());
        bridge.close();
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void restartPayReopensThePayPageWhichKeepsThePayOpen() {
        // The pay flow needs WebManager set up before pay is called.
        WebManager.getInstance().init(RuntimeEnvironment.getApplication(), new VivoConfigInfo(false));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // 99 stays in place as long as a pay page is still open.
        final int[] code = {99};
        PayManager.getInstance().pay(game, new VivoPayInfo.Builder().setAppId("a1").setCpOrderNo("cp-r1")
                .setOrderAmount("100").build(), (c, info) -> code[0] = c);
        // The first pay page is the activity the game was asked to start.
        ActivityController<PluginActivity> first = host(shadowOf(game).getNextStartedActivity());

        // restartPay opens a new pay page for the same order.
        bridge(first).restartPay("1", "t");
        Intent again = shadowOf(first.get()).getNextStartedActivity();
        assertEquals("1", again.getStringExtra("pageType"));
        assertTrue(again.getStringExtra("webUrl").startsWith("https://pay.portal.example/"));
        assertTrue(again.getStringExtra("webUrl").contains("cpOrderNumber=cp-r1"));
        ActivityController<PluginActivity> second = host(again);
        // Closing the first page while the second is open reports nothing, and only closing the
        // last one reports -1.
        first.destroy();
        assertEquals(99, code[0]);
        second.destroy();
        assertEquals(-1, code[0]);
    }
}
