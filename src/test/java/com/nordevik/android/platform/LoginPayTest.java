/*
 * Robolectric tests of the vivo login and pay flows, driven through MainActivity the way Unity
 * drives it. Each test starts the game, sends actions with Game.action, plays the vivo page
 * through the VivoPage helpers, and then checks the reply codes the game sends back and the
 * requests StandInServer recorded. The request log is shared by the whole run, so each test builds
 * its order and account numbers from System.nanoTime and picks out its own requests by those
 * numbers.
 */
package com.nordevik.android.platform;

import static com.nordevik.android.platform.VivoPage.call;
import static com.nordevik.android.platform.VivoPage.leave;
import static com.nordevik.android.platform.VivoPage.page;
import static com.nordevik.android.platform.VivoPage.signIn;
import static com.nordevik.android.platform.VivoPage.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHePayInfo;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.lifecycle.WebManager;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.unionsdk.pay.PayManager;

import java.lang.reflect.Field;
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
    /** vivo ignores a second login or pay made within a second: keep the tests' calls apart. */
    @Before
    public void apart() throws InterruptedException {
        // missedOrdersConfirmedOnlyOnceGatewayAccepts also calls this directly, to keep its second
        // login a second away from its first.
        Thread.sleep(1000);
    }

    /**
     * The money of 600 sent here is the value paidOnVivoPageReplies201AndConfirmsOrder later looks
     * for as orderAmount=600 in the pay page URL.
     */
    static void pay(MainActivity game, String orderId) throws Exception {
        Game.action(game, "pay", "value", new JSONObject().put("orderId", orderId).put("itemName", "gem")
                .put("chargeName", "60 gems").put("descri", "60 gems").put("itemCount", 60).put("money", 600));
    }

    /** Waits until the pay gateway got count isbudan callbacks for the vivo order transNo. */
    static void budan(String transNo, int count) throws Exception {
        // Each round recounts n from zero over the whole log. The loop always runs at least 4
        // settle rounds, so a count of 0 is checked only after pending requests had time to
        // arrive. After that it stops once n reaches count, or after 50 rounds; e.g. count 1 runs
        // rounds 0 to 3 and then continues only while n is still 0.
        int n = 0;
        for (int i = 0; i < 50 && (i < 4 || n < count); i++) {
            Game.settle();
            n = 0;
            for (StandInServer.Request r : StandInServer.received()) {
                // A request counts only if its path contains /isbudan/ and its orderNumber
                // parameter is exactly transNo, so requests for other orders in the log are
                // ignored.
                n += r.path.contains("/isbudan/") && transNo.equals(r.raw().get("orderNumber")) ? 1 : 0;
            }
        }
        // The check is for equality, so more isbudan requests than expected fail the test just as
        // fewer do.
        assertEquals(count, n);
    }

    @Test
    public void launcherLoginOnVivoPageReplies101WithJuHeAccount() throws Exception {
        MainActivity game = Game.start();
        // The innerlogin ids set here (29999, 1999) are expected not to be used: the launcher
        // login's productCode carries 1001 and its verify request carries package_id 20001.
        Game.action(game, "innerlogin", "packageId", "29999", "appid", "1999", "appSecret", "other");
        Game.action(game, "login", "launcher", "1");
        String openId = signIn(game, "vo" + System.nanoTime());
        JSONObject data = Game.reply(MainActivity.CODE_LOGIN_SUCCESS).getJSONObject("data");
        String uid = data.getString("uid");
        // The productCode format is uid&1001&openId&juhe, with the account id the gateway returned
        // first.
        assertEquals(uid + "&1001&" + openId + "&juhe", data.getString("productCode"));
        assertEquals("jh_" + uid, data.getString("userName"));
        assertFalse(data.getString("token").isEmpty());
        assertEquals("vivo", data.getString("channelLabel"));
        URI verify = URI.create(JuHeConstants.JUHE_LOGIN_URL);
        Map<String, String> sent = StandInServer.last(verify.getHost(), verify.getPath()).form();
        // signIn sets the vvf_opentoken cookie to "tk" + openId, so the verify request should pass
        // that cookie value on as channel_token.
        assertEquals("tk" + openId, sent.get("channel_token"));
        assertEquals("20001", sent.get("package_id"));
    }

    @Test
    public void loginPageLeftWithoutLoginReplies100() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "login");
        ActivityController<PluginActivity> page = page(game);
        WebManager.getInstance().notifyLoginResult(2, null, 0); // vivo signed out any earlier account
        // The page is left without any sign-in, so the login should end with CODE_LOGIN_FAILED.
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
        // The \b keeps orderAmount=6000 from matching, and the signature must be exactly 64
        // lowercase hex digits.
        assertTrue(url, url.matches(".*orderAmount=600\\b.*") && url.matches(".*vivoSignature=[0-9a-f]{64}.*"));
        // The trade number is derived from the unique openId, so budan can pick this order's
        // requests out of the shared log.
        String transNo = "T" + openId;
        call(page, "onPayResult", 0, transNo, "");
        Game.reply(MainActivity.CODE_PAY_SUCCESS);
        // The pay was confirmed on the page, so a missed-order query for this account should send
        // no isbudan request for it.
        VivoUnionSDK.queryMissOrderResult(openId);
        budan(transNo, 0);
    }

    @Test
    public void payEndsUnpaidWhenLastPayPageLeftAndReplies200() throws Exception {
        MainActivity game = Game.start();
        pay(game, "cpu" + System.nanoTime());
        ActivityController<PluginActivity> first = page(game);
        // restartPay makes the game open a second pay page while the first is still open.
        call(first, "restartPay", "1", "0");
        ActivityController<PluginActivity> second = page(game);
        leave(first);
        // Leaving the first page must not yet end the pay, because the second page is still open.
        assertFalse(Game.replies().toString().contains("\"resultCode\":200"));
        leave(second);
        Game.reply(MainActivity.CODE_PAY_FAILED);
    }

    @Test
    public void payTheGatewayWillNotSignEndsFailed() throws Exception {
        Game.start();
        // The private container field is read so that doChannelPay can be called directly with an
        // order MainActivity would not build.
        Field container = JuHeSdk.class.getDeclaredField("container");
        container.setAccessible(true);
        JuHePayInfo order = new JuHePayInfo();
        order.setJuHeOrderId(""); // the gateway signs no order without its number
        order.setProductPrice("6");
        order.setProductName("gem");
        String[] failed = {null};
        ((IContainer) container.get(JuHeSdk.getInstance())).doChannelPay(order, new OnPayCallBack() {
            public void onPaySuccess(String ext) {
            }

            public void onPayFailed(String code, String msg, String ext) {
                failed[0] = code;
            }
        });
        // The polling stops at the first onPayFailed, or after 40 settle rounds.
        for (int i = 0; i < 40 && failed[0] == null; i++) {
            Game.settle();
        }
        // The code reported is expected to be "-1"; onPaySuccess records nothing, so a success
        // would leave null and fail here.
        assertEquals("-1", failed[0]);
    }

    @Test
    public void missedOrdersConfirmedOnlyOnceGatewayAccepts() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "login");
        String openId = signIn(game, "vm" + System.nanoTime());
        // vivo took two payments, the game ended before confirming them; the gateway refuses the one without amount
        String accepted = paidUnconfirmed(game, "600");
        // A null amount gives the order the gateway refuses.
        String refused = paidUnconfirmed(game, null);
        apart();
        Game.action(game, "login");
        signIn(game, openId);
        // The new login should send one isbudan request for each of the two unconfirmed orders.
        budan(accepted, 1);
        budan(refused, 1);
        // A second missed-order query is expected to resend only the refused order, so its count
        // rises to 2 while the accepted one stays at 1.
        VivoUnionSDK.queryMissOrderResult(openId);
        budan(refused, 2);
        budan(accepted, 1);
    }

    /** A pay vivo recorded as paid whose callback never confirmed it. */
    private static String paidUnconfirmed(Activity game, String amount) {
        // The trade number is unique per call, and cpOrderNo is built from it.
        String transNo = "T" + System.nanoTime();
        PayManager.getInstance().pay(game, new VivoPayInfo.Builder().setAppId("105500001").setCpOrderNo("cp" + transNo)
                .setOrderAmount(amount).build(), (code, info) -> { });
        // A result code of 0 records the order as paid, with no page callback to confirm it.
        PayManager.getInstance().onPayResult(0, transNo, "");
        // This takes the pay page's intent off the activity's queue of started activities, so only
        // later intents are left for VivoPage.page.
        shadowOf(game).getNextStartedActivity();
        return transNo;
    }

    @Test
    public void untrustedPageUrlGetsNoBridge() {
        // The first URL adds more host labels after the login host. The second puts that host
        // before an @, so the real host is different. Neither host equals login.portal.example.
        for (String url : new String[] {"https://login.portal.example.evil.example/union/login",
                "https://a@login.portal.example/union/login"}) {
            Intent intent = new Intent().putExtra("j_type", "1001").putExtra("webUrl", url).putExtra("pageType", "0");
            // For each URL the page is expected to register no AppWebClient JavaScript interface
            // on its WebView.
            assertNull(url, shadowOf(web(Robolectric.buildActivity(PluginActivity.class, intent).setup()))
                    .getJavascriptInterface("AppWebClient"));
        }
    }
}
