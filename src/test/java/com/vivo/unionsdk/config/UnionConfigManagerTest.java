/*
 * Robolectric tests of when UnionConfigManager asks CONFIG_URL for a package's config, and what it
 * stores. request sets the last update time in SdkPrefs, asks for the config and waits for the
 * callback. The tests then wait separately for the stored packageName and update time. Requests
 * are checked only from a mark taken in each test.
 */
package com.vivo.unionsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.vivo.unionsdk.Net;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.SdkPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnionConfigManagerTest {

    /**
     * Milliseconds in a minute, for last update times set relative to now.
     */
    private static final long MINUTE = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final UnionConfigManager manager = UnionConfigManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Net.mark();
        manager.init(app);
    }

    // asks for the config as of the last update and waits for the callback
    private void request(String pkg, long lastUpdate) {
        SdkPrefs.getInstance(app).setLastUpdateTime(lastUpdate);
        boolean[] updated = {false};
        manager.requestConfig(pkg, () -> updated[0] = true);
        Net.until(() -> updated[0]);
    }

    @Test
    public void serverConfigIsStored() throws Exception {
        int mark = Net.mark();
        // nanoTime gives a package name no earlier test stored, so a matching stored packageName
        // shows this request was answered.
        String pkg = "com.example.game" + System.nanoTime();
        request(pkg, 0);
        Net.until(() -> pkg.equals(manager.getConfig("packageName", "")) && SdkPrefs.getInstance(app).getLastUpdateTime() > 0);
        Net.sent(SdkConstants.CONFIG_URL, mark, f -> pkg.equals(f.get("packageName")) && "sdk".equals(f.get("configType")));
        // The stored interval, 60, is read back through a new ConfigStore rather than through the
        // manager.
        assertEquals("60", new ConfigStore(app).get("interval", ""));
    }

    @Test
    public void notAskedWithinIntervalNorForBlacklistedPackage() throws Exception {
        int mark = Net.mark();
        long now = System.currentTimeMillis();
        // An update 30 minutes ago sends nothing. A blacklisted package sends nothing even with no
        // earlier update. A package updated 61 minutes ago is asked. Each call still gets its
        // callback, or request would not return.
        request("com.example.recent", now - 30 * MINUTE);
        new ConfigStore(app).put("blacklist", "com.example.blocked");
        request("com.example.blocked", 0);
        request("com.example.late", now - 61 * MINUTE);
        Net.until(() -> "com.example.late".equals(manager.getConfig("packageName", ""))
                && SdkPrefs.getInstance(app).getLastUpdateTime() >= now);
        assertNull(Net.find(SdkConstants.CONFIG_URL, mark, f -> f.get("packageName").matches("com.example.(recent|blocked)")));
    }
}
