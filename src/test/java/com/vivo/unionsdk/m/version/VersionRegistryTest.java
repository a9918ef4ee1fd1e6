/*
 * Robolectric test of VersionRegistry keeping at most five plugin versions and picking the latest
 * by version code. Six versions registered out of order drop the lowest and delete its apk.
 * uninstall and discard then step the latest down one version at a time until none is left. A
 * nanoTime prefix keeps these names apart from ones other tests stored in the shared prefs.
 */
package com.vivo.unionsdk.m.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.unionsdk.SdkPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VersionRegistryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheLatestAndAtMostFiveVersions() throws Exception {
        VersionRegistry registry = VersionRegistry.getInstance(app);
        SdkPrefs prefs = SdkPrefs.getInstance(app);
        String name = "vr" + System.nanoTime() + "-";
        File[] apks = new File[6];
        // Registered in the order 2, 0, 5, 1, 4, 3. The latest is code 9005 whatever the order,
        // and the sixth registration evicts code 9000.
        for (int i : new int[]{2, 0, 5, 1, 4, 3}) {
            VersionInfo version = new VersionInfo();
            version.versionName = name + i;
            version.versionCode = 9000 + i;
            version.apkPath = (apks[i] = File.createTempFile("plugin", ".apk")).getPath();
            version.digest = "";
            registry.register(version);
        }
        assertEquals(name + 5, registry.getLatest().versionName);
        assertNull(prefs.getVersionInfo(name + 0));
        assertFalse(apks[0].exists());
        for (int i = 1; i < 6; i++) {
            assertEquals(9000 + i, prefs.getVersionInfo(name + i).versionCode);
        }
        assertTrue(prefs.getActiveNames().contains(name + 5));

        // uninstall marks the name removed and deletes its apk. Version 4 becomes the latest and
        // is still stored.
        registry.uninstall(name + 5);
        assertEquals(name + 4, registry.getLatest().versionName);
        assertTrue(registry.isRemoved(name + 5));
        assertFalse(apks[5].exists());
        assertNotNull(prefs.getVersionInfo(name + 4));
        // discard also steps the latest down, to 3. Uninstalling 1 to 3 then leaves no latest at
        // all.
        registry.discard(name + 4);
        assertEquals(name + 3, registry.getLatest().versionName);
        for (int i = 1; i < 4; i++) {
            registry.uninstall(name + i);
        }
        assertNull(registry.getLatest());
    }
}
