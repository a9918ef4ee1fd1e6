/*
 * Robolectric tests for account sessions, the UserInfo map round trip and account masking. The
 * first test drives AccountManager through a remote login for another package, then for the app's
 * own package, then a logout. It checks which sessions are kept, and how a sub-account's name and
 * token are resolved through its parent. The other two tests check that UserInfo gives back every
 * map field unchanged, and how InfoMasker masks sample accounts.
 */
package com.vivo.sdkplugin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Builds a LoginResult from the four fields the tests read. parentOpenId links a sub-account
     * to its parent's openId; the parent built here passes null.
     */
    static LoginResult account(String openId, String parentOpenId, String name, String token) {
        LoginResult r = new LoginResult();
        r.setOpenId(openId);
        r.setParentOpenId(parentOpenId);
        r.setUserName(name);
        r.setAuthToken(token);
        return r;
    }

    @Test
    public void remoteLoginKeepsSessionsAndSubAccountsResolveThroughTheirParent() {
        Context app = RuntimeEnvironment.getApplication();
        AccountManager am = AccountManager.getInstance();
        am.init(app);
        String pkg = app.getPackageName();
        // nanoTime makes the openIds unique to this run, so sessions left in the shared
        // AccountManager by other tests cannot match them.
        String id = String.valueOf(System.nanoTime());
        LoginResult parent = account("p" + id, null, "Parent", "pt");
        LoginResult child = account("c" + id, "p" + id, "Child", "ct");
        // A login under another package's name stores no session for the child, and its name still
        // resolves to its own.
        am.onRemoteLogin("com.other.game", child, parent);
        assertNull(am.getSessionByOpenId("c" + id));
        assertEquals("Child", child.getResolvedUserName());

        // Once logged in for this package, the child takes its name and token from the parent. It
        // falls back to its own token when the parent's is null.
        am.onRemoteLogin(pkg, child, parent);
        assertSame(child, am.getSessionByPackage(pkg));
        assertEquals("Parent", child.getResolvedUserName());
        assertEquals("pt", child.getResolvedAuthToken());
        parent.setAuthToken(null);
        assertEquals("ct", child.getResolvedAuthToken());

        // Logout drops the package's session, but the parent stays findable by its openId.
        am.onRemoteLogout(pkg, 0);
        assertNull(am.getSessionByPackage(pkg));
        assertSame(parent, am.getSessionByOpenId("p" + id));
    }

    @Test
    public void mapRoundTripKeepsEveryField() {
        Map<String, String> map = new HashMap<>();
        for (String key : new String[]{"openId", "parentOpenId", "uuid", "userId", "authToken", "sk", "userName", "pwd",
                "nickName", "PhoneNum", "email", "opentoken"}) {
            map.put(key, key + "-v");
        }
        // questions holds several entries, each ended by %;, and must also come back unchanged.
        map.put("questions", "q1%;q2%;");
        UserInfo info = new UserInfo();
        UserInfo.fromMap(map, info);
        Map<String, String> again = new HashMap<>();
        info.fillMap(again);
        assertEquals(map, again);
    }

    @Test
    public void masksEmailPhoneAndName() {
        // From these expectations, the local part abcdefgh keeps four characters, two stars and
        // the last one. Only 13812345678 gets the 3-4-4 form. 12345678901, also eleven digits, is
        // masked like vivoplayer: first four, two stars, last one.
        assertEquals("abcd**h@mail.example", InfoMasker.maskAccount("abcdefgh@mail.example"));
        assertEquals("138****5678", InfoMasker.maskAccount("13812345678"));
        assertEquals("1234**1", InfoMasker.maskAccount("12345678901"));
        assertEquals("vivo**r", InfoMasker.maskAccount("vivoplayer"));
        assertEquals("a*c", InfoMasker.maskAccount("abc"));
    }
}
