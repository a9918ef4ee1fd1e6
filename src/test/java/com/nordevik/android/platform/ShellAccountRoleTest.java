/*
 * Robolectric tests of role reporting, logout and inner login through MainActivity. They check
 * both the role info handed to the vivo client and the JuHe ad reports StandInServer recorded.
 * login plays the vivo login page by hand, setting the account cookies and calling the page's
 * AppWebClient bridge. role and assertRole read back the role the client holds, and adReport polls
 * the request log for a decoded ad report.
 */
package com.nordevik.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.gartavia.utils.JuHeConstants;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.lifecycle.WebManager;
import com.vivo.unionsdk.sdk.init.SdkInitManager;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShellAccountRoleTest {
    /**
     * Cookies are set for this URL, and the same URL is passed to onVivoAccountLogin, so the
     * bridge reads the account from it.
     */
    private static final String PAGE = "https://login.portal.example/union/login";

    /** "login", then plays the vivo page: the AppWebClient bridge reports the account in its cookies. */
    static String login(MainActivity game) throws Exception {
        String openId = "vo" + System.nanoTime();
        Thread.sleep(1000); // vivo drops a second login within a second
        Game.action(game, "login");
        // This is the intent of the login page the action started; the page activity is built from
        // it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        PluginActivity page = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
        ViewGroup root = page.findViewById(android.R.id.content);
        // The WebView is expected as the first child of the content view's first child.
        WebView web = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // The account id and the token ("tk" + openId) go in the two vvf_ cookies.
        CookieManager.getInstance().setCookie(PAGE, "vvf_subopenid=" + openId);
        CookieManager.getInstance().setCookie(PAGE, "vvf_opentoken=tk" + openId);
        Object bridge = shadowOf(web).getJavascriptInterface("AppWebClient");
        // getMethod needs the exact parameter list, here a single String.
        Method m = bridge.getClass().getMethod("onVivoAccountLogin", String.class);
        m.setAccessible(true);
        m.invoke(bridge, PAGE);
        // The login should end with CODE_LOGIN_SUCCESS before the account is used.
        Game.reply(MainActivity.CODE_LOGIN_SUCCESS);
        return openId;
    }

    static Object role() throws Exception {
        // The client's current role info, compared by identity or by its string form.
        return MainActivityTest.client(SdkInitManager.getInstance()).getRoleInfo();
    }

    static void assertRole(String id, int level, String name, int serverId, String serverName) throws Exception {
        // This relies on VivoRoleInfo's toString; e.g. ("r1", 12, "Ann", 7, "S7") expects
        // VivoRoleInfo{roleId=r1, roleLevel=12, roleName=Ann, serviceAreaId=7,
        // serviceAreaName=S7}.
        assertEquals("VivoRoleInfo{roleId=" + id + ", roleLevel=" + level + ", roleName=" + name + ", serviceAreaId="
                + serverId + ", serviceAreaName=" + serverName + "}", String.valueOf(role()));
    }

    /** Waits for the JuHe ad report "do=<kind>" naming this text, decoded. */
    static String adReport(String kind, String text) throws Exception {
        URI ad = URI.create(JuHeConstants.JUHE_AD_INFO_URL);
        // Up to 60 rounds. Each round scans the whole log before settling, so a report that has
        // already arrived returns at once.
        for (int i = 0; i < 60; i++) {
            for (StandInServer.Request r : StandInServer.received()) {
                // Only the host is compared, not the path.
                if (ad.getHost().equals(r.host) && r.raw().get("data") != null) {
                    // The MIME decoder skips line breaks inside the Base64 text.
                    String data = new String(Base64.getMimeDecoder().decode(r.raw().get("data")), StandardCharsets.UTF_8);
                    // The kind must be the first parameter followed by &, so login does not match
                    // a longer kind; text may appear anywhere.
                    if (data.startsWith("do=" + kind + "&") && data.contains(text)) {
                        return data;
                    }
                }
            }
            Game.settle();
        }
        fail("no ad report " + kind + " with " + text);
        // This line is unreachable because fail throws, but the method still needs a return.
        return null;
    }

    @Test
    public void roleDataReachesVivoAndJuHeAdReports() throws Exception {
        MainActivity game = Game.start();
        String id = "r" + System.nanoTime();
        // The server id and name are set first, so that createrole's role carries them.
        Game.set(game, "serverid", "7");
        Game.set(game, "servername", "S7");
        Game.action(game, "createrole", "rName", "Ann", "rId", id + "c", "cTime", "0");
        // createrole passes no level, so the level is expected to be 0.
        assertRole(id + "c", 0, "Ann", 7, "S7");
        Game.action(game, "loginrole", "rName", "Ann", "rId", id, "rLevel", 12, "cTime", "100", "uTime", "200");
        assertRole(id, 12, "Ann", 7, "S7");
        adReport("login", "&server_id=7&role_id=" + id + "&");
        Game.action(game, "levelup", "rName", "Ann", "rId", id, "rLevel", 13, "nTime", 300L);
        assertRole(id, 13, "Ann", 7, "S7");
        adReport("update_level", "&level=13&role_id=" + id + "&");
        // The level and name are set without an action, and joinguild is then expected to push the
        // role with level 14 and name Bea.
        Game.set(game, "level", "14");
        Game.set(game, "rolename", "Bea");
        Game.action(game, "joinguild", "guildName", "G", "joinGuildTime", "400");
        assertRole(id, 14, "Bea", 7, "S7");
    }

    @Test
    public void loginRoleNeedsRoleIdNameAndServerName() throws Exception {
        MainActivity game = Game.start();
        String id = "n" + System.nanoTime();
        Object before = role();
        // This loginrole comes before any server name is set, and each of the next two lacks
        // either the name or the id, so the role held is expected to stay the same object.
        Game.action(game, "loginrole", "rName", "Ann", "rId", id, "cTime", "1", "uTime", "1");
        Game.set(game, "servername", "S1");
        Game.action(game, "loginrole", "rName", "", "rId", id, "cTime", "1", "uTime", "1");
        Game.action(game, "loginrole", "rName", "Ann", "rId", "", "cTime", "1", "uTime", "1");
        assertSame(before, role());
        Game.action(game, "loginrole", "rName", "Ann", "rId", id, "cTime", "1", "uTime", "1");
        // No serverid was set in this test, so the server id is expected to be 0.
        assertRole(id, 0, "Ann", 0, "S1");
    }

    @Test
    public void logoutReplies102AndClearsUserData() throws Exception {
        MainActivity game = Game.start();
        Game.set(game, "roleid", "r1");
        // Logout should call doChannelLogout and then doChannelHideFloat, and no other container
        // methods.
        assertEquals(Arrays.asList("doChannelLogout", "doChannelHideFloat"),
                MainActivityTest.containerCalls(() -> Game.action(game, "logout")));
        Game.reply(MainActivity.CODE_LOGINOUT_SUCCESS);
        // The role id set earlier should be cleared to the empty string.
        assertEquals("", UserInfo.m_RoleUid);
    }

    @Test
    public void innerLoginVerifiesCachedVivoAccountUnderNewParams() throws Exception {
        MainActivity game = Game.start();
        String openId = login(game);
        Game.action(game, "innerlogin", "packageId", "30002", "appid", "2002", "appSecret", "s2");
        JSONObject data = Game.reply(MainActivity.CODE_INNER_LOGIN_SUCCESS).getJSONObject("data");
        // The cached vivo account is verified again under the new ids: the new appid 2002 goes
        // into productCode along with the same openId.
        assertEquals(data.getString("uid") + "&2002&" + openId + "&juhe", data.getString("productCode"));
        URI verify = URI.create(JuHeConstants.JUHE_LOGIN_URL);
        assertEquals("30002", StandInServer.last(verify.getHost(), verify.getPath()).form().get("package_id"));
    }

    @Test
    public void vivoLogoutReplies102AndInnerLoginThenFails() throws Exception {
        MainActivity game = Game.start();
        login(game);
        // The third argument, 7, is expected back as the msg of the logout reply.
        WebManager.getInstance().notifyLoginResult(2, null, 7);
        Game.settle();
        assertEquals("7", Game.reply(MainActivity.CODE_LOGINOUT_SUCCESS).getString("msg"));
        Game.action(game, "innerlogin", "packageId", "30002", "appid", "2002", "appSecret", "s2");
        // With the vivo account gone, inner login has nothing to verify and should fail.
        Game.reply(MainActivity.CODE_INNER_LOGIN_FAILED);
    }
}
