/*
 * Robolectric tests that feed CommandClient.onCallback the command codes 50202 and 50203 with
 * parameter maps, then read what SdkSession kept. The real-name code sets the authentication state
 * that SdkCallAdapter.queryRealNameInfo answers from. The pay code keeps a VivoPayInfo only when
 * resultCode is 0. setUp runs SdkBootstrap.init and clears the session, so each test starts with
 * nothing stored.
 */
package com.vivo.unionsdk.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.vivo.unionsdk.bootstrap.SdkBootstrap;
import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.sdk.init.SdkCallAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommandClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CommandClient client = CommandClient.getInstance();

    @Before
    public void setUp() {
        SdkBootstrap.init();
        SdkSession.getInstance().clearSession();
    }

    /**
     * Pairs the arguments as key, value, key, value. An odd count throws on the missing value.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Reads the answer at once. got.get(0) assumes the callback ran before queryRealNameInfo
     * returned, and throws if none did.
     */
    private String realName() {
        List<String> got = new ArrayList<>();
        SdkCallAdapter.queryRealNameInfo(null, new VivoRealNameInfoCallback() {
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                got.add("real name " + isRealName);
            }

            public void onGetRealNameInfoFailed() {
                got.add("failed");
            }
        });
        return got.get(0);
    }

    @Test
    public void authenticStatusAnswersTheRealNameQuery() {
        // With a cleared session, the query fails.
        assertEquals("failed", realName());
        // An authenticResultCode of 1 reads as real name and 0 as not. A null map leaves the
        // answer false.
        client.onCallback(app, 50202, params("authenticOriginCode", "0", "authenticResultCode", "1"));
        assertEquals("real name true", realName());
        client.onCallback(app, 50202, params("authenticResultCode", "0"));
        assertEquals("real name false", realName());
        client.onCallback(app, 50202, null);
        assertEquals("real name false", realName());
        // A code that is not a number is stored as result 104 and makes the query fail again.
        client.onCallback(app, 50202, params("authenticResultCode", "x"));
        assertEquals(104, SdkSession.getInstance().getAuthenticResult());
        assertEquals("failed", realName());
    }

    @Test
    public void payOrderInfoIsKeptOnlyWhenTheOrderSucceeded() {
        // resultCode 0 keeps the order. appId, cpOrderNumber and orderAmount fill the pay info.
        // payOperationType goes into its ext params beside a fixed subPkgName.
        client.onCallback(app, 50203, params("resultCode", "0", "appId", "a1", "cpOrderNumber", "o9",
                "orderAmount", "600", "payOperationType", "2"));
        VivoPayInfo pay = SdkSession.getInstance().getPayInfo();
        assertEquals("a1", pay.getAppId());
        assertEquals("o9", pay.getCpOrderNo());
        assertEquals("600", pay.getOrderAmount());
        assertEquals("com.vivo.game", pay.getExtParams().get("subPkgName"));
        assertEquals("2", pay.getExtParams().get("payOperationType"));

        // A non-zero resultCode clears the kept pay info. An unhandled code such as 50299 makes
        // onCallback return false.
        client.onCallback(app, 50203, params("resultCode", "1", "appId", "a1"));
        assertNull(SdkSession.getInstance().getPayInfo());
        assertFalse(client.onCallback(app, 50299, params()));
    }
}
