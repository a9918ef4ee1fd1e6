/*
 * Drives MainActivity through Game and checks the signed reports it sends to the ad API. On init
 * it sends one install report and an update check, and it offers a download only when the server's
 * latest build is newer. Registration, role login and level-up reports must carry the account's
 * uid, server, role and deduction flag. The shared request log keeps earlier traffic, so each
 * check first counts matching requests and then waits for the one at that index.
 */
package com.nordevik.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.gartavia.utils.JuHeConstants;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.JuHeRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdReportTest {

    @Test
    public void initReportsInstallOnceAndOffersOnlyANewerBuild() throws Exception {
        JuHeRoutes.latestVersionCode = 1;
        int installs = ads("/report", "active").size();
        int checks = ads("/update", null).size();
        MainActivity first = Game.start();
        Game.action(first, "init");
        Game.reply(MainActivity.CODE_INIT_SUCCESS);
        Map<String, String> install = await("/report", "active", installs);
        assertEquals("22001", install.get("gid"));
        assertEquals("7001", install.get("adid"));
        // With latest code 1 the check reports code_var 1 and no dialog appears, so an equal build
        // is not offered.
        assertEquals("1", await("/update", null, checks).get("code_var"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        JuHeRoutes.latestVersionCode = 2;
        MainActivity second = Game.start();
        await("/update", null, checks + 1);
        // The second start triggers a fresh update check but no second install report.
        assertEquals(installs + 1, ads("/report", "active").size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping the positive button opens the browser on the download path for ad id 7001 and
        // build 2.
        Game.settle();
        Intent view = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://ad.juhe.example/download/7001/2.apk", view.getDataString());
        // Reset so later tests see no newer build.
        JuHeRoutes.latestVersionCode = 0;
    }

    @Test
    public void newAccountRoleLoginAndLevelUpAreReported() throws Exception {
        MainActivity activity = Game.start();
        int regs = ads("/report", "reg").size();
        Game.action(activity, "login");
        // Login starts the plugin page; building it from the started intent lets the test reach
        // its web view.
        PluginActivity page = Robolectric.buildActivity(PluginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The web view is the first child of the content view's first child.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String url = "https://login.portal.example/";
        // The openid differs on each run, so the account is new and a reg report follows.
        CookieManager.getInstance().setCookie(url, "vivo_account_cookie_iqoo_openid=ad" + System.nanoTime());
        CookieManager.getInstance().setCookie(url, "vvf_opentoken=tok");
        // The page's login is triggered by calling the bridge's login method reflectively with the
        // login URL, which carries the cookies set above.
        Object bridge = shadowOf(web).getJavascriptInterface("AppWebClient");
        Method login = bridge.getClass().getMethod("onVivoAccountLogin", String.class);
        login.setAccessible(true);
        login.invoke(bridge, url);
        Game.settle();
        String uid = Game.reply(MainActivity.CODE_LOGIN_SUCCESS).getJSONObject("data").getString("uid");
        Map<String, String> reg = await("/report", "reg", regs);
        assertEquals(uid, reg.get("user_name"));
        // deduction_code is 0 because the uid is not yet in the server's deducted set.
        assertEquals("0", reg.get("deduction_code"));

        Game.action(activity, "innerlogin", "packageId", "20001", "appid", "1001", "appSecret", "demo-juhe-secret-3a9f");
        Game.reply(MainActivity.CODE_INNER_LOGIN_SUCCESS);
        // An inner login with the same account adds no second reg report.
        assertEquals(regs + 1, ads("/report", "reg").size());

        // Marking the uid as deducted makes the role login report carry deduction_code 1; server
        // id and name are set before the role login.
        JuHeRoutes.deductedUsers.add(uid);
        Game.set(activity, "serverid", "7");
        Game.set(activity, "servername", "S7");
        int logins = ads("/report", "login").size();
        Game.action(activity, "loginrole", "rName", "Ann", "rId", "r1", "rLevel", 3, "cTime", "1", "uTime", "2");
        Map<String, String> role = await("/report", "login", logins);
        assertEquals(uid + "|7|r1|1", role.get("user_name") + "|" + role.get("server_id") + "|"
                + role.get("role_id") + "|" + role.get("deduction_code"));

        int ups = ads("/report", "update_level").size();
        Game.action(activity, "levelup", "rName", "Ann", "rId", "r1", "rLevel", 4, "nTime", 9);
        Map<String, String> up = await("/report", "update_level", ups);
        assertEquals(uid + "|7|r1|4", up.get("user_name") + "|" + up.get("server_id") + "|"
                + up.get("role_id") + "|" + up.get("level"));
    }

    /** Waits for a new signed ad API request (do=kind) after the first `before` and returns its fields. */
    static Map<String, String> await(String path, String kind, int before) throws Exception {
        // Polls for up to 100 rounds, each a settle of about 200 ms. Index before is the first
        // request that arrived after the count. One more settle lets follow-up work finish before
        // returning.
        for (int i = 0; i < 100; i++) {
            List<Map<String, String>> list = ads(path, kind);
            if (list.size() > before) {
                Game.settle();
                return list.get(before);
            }
            Game.settle();
        }
        fail("no ad request " + path + " " + kind);
        return null;
    }

    /** The decoded fields of the ad API requests to path with do=kind; each must carry a valid sign. */
    static List<Map<String, String>> ads(String path, String kind) throws Exception {
        List<Map<String, String>> list = new ArrayList<>();
        for (StandInServer.Request r : StandInServer.received()) {
            if (r.host.equals("ad.juhe.example") && r.path.equals(path)) {
                String data = r.raw().get("data");
                // Each request's sign must equal the hex SHA-256 of the data string followed by
                // the API secret constant.
                byte[] sha = MessageDigest.getInstance("SHA-256").digest(
                        (data + JuHeConstants.SJJH_NEW_AD_API_SECRET).getBytes(StandardCharsets.UTF_8));
                assertEquals(HexFormat.of().formatHex(sha), r.raw().get("sign"));
                Map<String, String> fields = new HashMap<>();
                // Data is the MIME Base64 of a query string. Splitting with limit 2 keeps any '='
                // inside values, and a pair without '=' throws.
                for (String pair : new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8).split("&")) {
                    fields.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                }
                // A null kind matches only requests that have no do field.
                if (Objects.equals(kind, fields.get("do"))) {
                    list.add(fields);
                }
            }
        }
        return list;
    }
}
