/*
 * Robolectric tests of PrivacyManager holding back network traffic until privacy is passed, and of
 * what passing then sets off. The first test checks that a NetworkTask run while not passed sends
 * nothing. It then checks that onPrivacyPassed leads to an analytics start event, a config update
 * and a version check. The second checks that a refused scene reports its fail code and drops the
 * auto-login flag. setUp sets the last update time to 0, so a config request is due.
 */
package com.vivo.unionsdk.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.unionsdk.Net;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.SdkPrefs;
import com.vivo.unionsdk.config.ConfigStore;
import com.vivo.unionsdk.config.UnionConfigManager;
import com.vivo.unionsdk.network.NetworkTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Net.mark();
        UnionConfigManager.getInstance().init(app);
        SdkPrefs.getInstance(app).setLastUpdateTime(0);
    }

    @Test
    public void nothingIsSentUntilPassedThenStartEventConfigAndVersionCheck() throws Exception {
        PrivacyManager privacy = PrivacyManager.getInstance();
        // Not passed, so the NetworkTask run directly below must leave no request at COMMAND_URL.
        privacy.updatePassState(false, 1);
        int mark = Net.mark();
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "held");
        new NetworkTask(params, 0, SdkConstants.COMMAND_URL, null, null).run();
        assertNull(Net.find(SdkConstants.COMMAND_URL, mark, f -> "held".equals(f.get("command"))));
        // Taken before passing, so the event's startTime can be checked to be no earlier.
        long passedAt = System.currentTimeMillis();

        privacy.onPrivacyPassed(app);
        assertTrue(privacy.isPassed());
        // Key 108 carries a startTime from after passing and this app's package name.
        Net.sent(SdkConstants.ANALYTICS_URL, mark, f -> "108".equals(f.get("key"))
                && Long.parseLong(f.get("startTime")) >= passedAt && app.getPackageName().equals(f.get("pkgName")));
        // Waits until both the config update time is set and a VERSION_URL request names this
        // package.
        Net.until(() -> SdkPrefs.getInstance(app).getLastUpdateTime() > 0
                && Net.count(SdkConstants.VERSION_URL, mark, f -> app.getPackageName().equals(f.get("packageName"))) > 0);
        // the model list flag it saved leaves the config string of that name readable at the next start
        assertEquals("", new ConfigStore(app).get("APKModelList", ""));
    }

    @Test
    public void refusedSceneReportsTheFailureAndDropsTheSession() throws Exception {
        int mark = Net.mark();
        // A new instance, not the shared one, so the first test's passed state does not carry
        // over.
        PrivacyManager privacy = new PrivacyManager();
        // Scene -1 with fail code 7: passing sends key 142 with value 7 and turns autoLogin from
        // true to null.
        privacy.updatePassState(false, -1);
        privacy.setFailCode(7);
        SdkSession.getInstance().autoLogin = Boolean.TRUE;
        privacy.onPrivacyPassed(app);
        assertNull(SdkSession.getInstance().autoLogin);
        Net.sent(SdkConstants.ANALYTICS_URL, mark, f -> "142".equals(f.get("key")) && "7".equals(f.get("value")));
    }
}
