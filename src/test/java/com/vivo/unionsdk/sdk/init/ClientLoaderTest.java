package com.vivo.unionsdk.sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.unionsdk.Net;
import com.vivo.unionsdk.config.UnionConfigManager;
import com.vivo.unionsdk.dynamic.client.internal.LocalSdkClient;
import com.vivo.unionsdk.m.version.VersionInfo;
import com.vivo.unionsdk.m.version.VersionRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ClientLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // {client, load result}
    private Object[] load() {
        Object[] loaded = new Object[2];
        new ClientLoader().load(app, (client, result) -> {
            // The result is stored before the client, because the wait checks only the client.
            loaded[1] = result;
            loaded[0] = client;
        }, 1);
        Net.until(() -> loaded[0] != null);
        return loaded;
    }

    @Test
    public void localClientWithoutPluginAndWhenThePluginIsRefused() throws Exception {
        UnionConfigManager.getInstance().init(app);
        VersionRegistry registry = VersionRegistry.getInstance(app);
        // No plugin is registered, so the local client is expected with result 1.
        assertNull(registry.getLatest());
        Object[] loaded = load();
        assertTrue(loaded[0] instanceof LocalSdkClient);
        assertEquals(1, loaded[1]);

        VersionInfo plugin = new VersionInfo();
        plugin.versionName = "cl" + System.nanoTime();
        plugin.versionCode = 4900;
        plugin.apiVersion = 1;
        // An empty temp file passes as the apk, but it cannot be loaded, so the local client is
        // used with result 2.
        plugin.apkPath = File.createTempFile("plugin", ".apk").getPath();
        plugin.digest = "";
        registry.register(plugin);
        try {
            loaded = load();
            assertTrue(loaded[0] instanceof LocalSdkClient);
            assertEquals(2, loaded[1]);
            // a plugin that throws while it loads is a failed load too
            plugin.apkPath = null;
            loaded = load();
            assertTrue(loaded[0] instanceof LocalSdkClient);
            assertEquals(2, loaded[1]);
        } finally {
            // Gives uninstall a file path again, since apkPath was set to null above.
            plugin.apkPath = File.createTempFile("plugin", ".apk").getPath();
            registry.uninstall(plugin.versionName);
        }
    }
}
