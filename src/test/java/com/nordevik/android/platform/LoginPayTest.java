package com.nordevik.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.gartavia.utils.JuHeConstants;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.lifecycle.WebManager;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.unionsdk.pay.PayManager;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {
    private static final String LOGIN_PAGE = "https://login.portal.example/union/login";

    /** vivo ignores a second login or pay made within a second: keep the tests' calls apart. */
    @Before
    public void apart() throws InterruptedException {
        Thread.sleep(1000);
    }

    /** The vivo page the game opened: the host activity built from the intent it started. */
    static ActivityController<PluginActivity> page(Activity game) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Game.settle();
            intent = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull("no vivo page opened", intent);
        return Robolectric.buildActivity(PluginActivity.class, intent).setup();
    }

    static WebView web(ActivityController<PluginActivity> page) {
        ViewGroup root = page.get().findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    /** Plays the page: calls its AppWebClient bridge as the page's script would. */
    static void call(ActivityController<PluginActivity> page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface("AppWebClient");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        Game.settle();
    }

    /** The player signs in on the login page the game opened as the vivo account openId. */
    static String signIn(MainActivity game, String openId) throws Exception {
        CookieManager.getInstance().setCookie(LOGIN_PAGE, "vvf_subopenid=" + openId);
        CookieManager.getInstance().setCookie(LOGIN_PAGE, "vvf_opentoken=tk" + openId);
        call(page(game), "onVivoAccountLogin", LOGIN_PAGE);
        return openId;
    }

    /** The player leaves the page (back) without a result. */
    static void leave(ActivityController<PluginActivity> page) throws Exception {
        page.get().onBackPressed();
        page.pause().stop().destroy();
        Game.settle();
    }

    static void pay(MainActivity game, String orderId) throws Exception {
        Game.action(game, "pay", "value", new JSONObject().put("orderId", orderId).put("itemName", "gem")
                .put("chargeName", "60 gems").put("descri", "60 gems").put("itemCount", 60).put("money", 600));
    }

    /** Waits until the pay gateway got count isbudan callbacks for the vivo order transNo. */
    static void budan(String transNo, int count) throws Exception {
        int n = 0;
        for (int i = 0; i < 50 && (i < 4 || n < count); i++) {
            Game.settle();
            n = 0;
            for (StandInServer.Request r : StandInServer.received()) {
                n += r.path.contains("/isbudan/") && transNo.equals(r.raw().get("orderNumber")) ? 1 : 0;
            }
        }
        assertEquals(count, n);
    }

    @Test
    public void launcherLoginOnVivoPageReplies101WithJuHeAccount() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "innerlogin", "packageId", "29999", "appid", "1999", "appSecret", "other");
        Game.action(game, "login", "launcher", "1");
        String openId = signIn(game, "vo" + System.nanoTime());
        JSONObject data = Game.reply(MainActivity.CODE_LOGIN_SUCCESS).getJSONObject("data");
        String uid = data.getString("uid");
        assertEquals(uid + "&1001&" + openId + "&juhe", data.getString("productCode"));
        assertEquals("jh_" + uid, data.getString("userName"));
        assertFalse(data.getString("token").isEmpty());
        assertEquals("vivo", data.getString("channelLabel"));
        URI verify = URI.create(JuHeConstants.JUHE_LOGIN_URL);
        Map<String, String> sent = StandInServer.last(verify.getHost(), verify.getPath()).form();
        assertEquals("tk" + openId, sent.get("channel_token"));
        assertEquals("20001", sent.get("package_id"));
    }

    @Test
    public void loginPageLeftWithoutLoginReplies100() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "login");
        ActivityController<PluginActivity> page = page(game);
        WebManager.getInstance().notifyLoginResult(2, null, 0); // vivo signed out any earlier account
        leave(page);
        Game.reply(MainActivity.CODE_LOGIN_FAILED);
    }

    @Test
    public void paidOnVivoPageReplies201AndConfirmsOrder() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "login");
        String openId = signIn(game, "vp" + System.nanoTime());
        pay(game, "cp" + openId);
        ActivityController<PluginActivity> page = page(game);
        String url = page.get().getIntent().getStringExtra("webUrl");
        assertTrue(url, url.matches(".*orderAmount=600\\b.*") && url.matches(".*vivoSignature=[0-9a-f]{64}.*"));
        String transNo = "T" + openId;
        call(page, "onPayResult", 0, transNo, "");
        Game.reply(MainActivity.CODE_PAY_SUCCESS);
        VivoUnionSDK.queryMissOrderResult(openId);
        budan(transNo, 0);
    }

    @Test
    public void payEndsUnpaidWhenLastPayPageLeftAndReplies200() throws Exception {
        MainActivity game = Game.start();
        pay(game, "cpu" + System.nanoTime());
        ActivityController<PluginActivity> first = page(game);
        call(first, "restartPay", "1", "0");
        ActivityController<PluginActivity> second = page(game);
        leave(first);
        assertFalse(Game.replies().toString().contains("\"resultCode\":200"));
        leave(second);
        Game.reply(MainActivity.CODE_PAY_FAILED);
    }

    @Test
    public void missedOrdersConfirmedOnlyOnceGatewayAccepts() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "login");
        String openId = signIn(game, "vm" + System.nanoTime());
        // vivo took two payments, the game ended before confirming them; the gateway refuses the one without amount
        String accepted = paidUnconfirmed(game, "600");
        String refused = paidUnconfirmed(game, null);
        apart();
        Game.action(game, "login");
        signIn(game, openId);
        budan(accepted, 1);
        budan(refused, 1);
        VivoUnionSDK.queryMissOrderResult(openId);
        budan(refused, 2);
        budan(accepted, 1);
    }

    /** A pay vivo recorded as paid whose callback never confirmed it. */
    private static String paidUnconfirmed(Activity game, String amount) {
        String transNo = "T" + System.nanoTime();
        PayManager.getInstance().pay(game, new VivoPayInfo.Builder().setAppId("105500001").setCpOrderNo("cp" + transNo)
                .setOrderAmount(amount).build(), (code, info) -> { });
        PayManager.getInstance().onPayResult(0, transNo, "");
        shadowOf(game).getNextStartedActivity();
        return transNo;
    }

    @Test
    public void untrustedPageUrlGetsNoBridge() {
        for (String url : new String[] {"https://login.portal.example.evil.example/union/login",
                "https://a@login.portal.example/union/login"}) {
            Intent intent = new Intent().putExtra("j_type", "1001").putExtra("webUrl", url).putExtra("pageType", "0");
            assertNull(url, shadowOf(web(Robolectric.buildActivity(PluginActivity.class, intent).setup()))
                    .getJavascriptInterface("AppWebClient"));
        }
    }
}
