/*
 * Robolectric tests of installing a downloaded SDK plugin. SdkInstaller refuses a VersionInfo
 * whose api version, version code, digest or signature fails its checks. NativeLibsInstaller
 * copies the native libraries of one ABI. loadPlugin and uninstall create and remove the plugin's
 * install directory. Refusals are told apart by the last log line under the installer's tag, since
 * installVersion only returns false. Plugins and apps are small zips in a temporary folder; each
 * entry holds its own name, so a copied file shows which entry it came from.
 */
package com.vivo.unionsdk.m.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.unionsdk.m.version.VersionInfo;
import com.vivo.unionsdk.sdk.init.SharedClassLoader;
import com.vivo.unionsdk.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkInstallerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    // a zip whose entries hold their own names
    private File zip(String... entries) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes());
            }
        }
        return file;
    }

    /**
     * A fresh versionName per call keeps install directories, named from its hashCode, apart
     * between tests.
     */
    private VersionInfo version(File apk, int api, int code, String digest) {
        VersionInfo version = new VersionInfo();
        version.versionName = "si" + System.nanoTime();
        version.apiVersion = api;
        version.versionCode = code;
        version.apkPath = apk.getPath();
        version.digest = digest;
        return version;
    }

    /**
     * Clears the log first, so the last entry under the installer's tag comes from this call. The
     * message doubles as the failure text.
     */
    private void assertRefused(VersionInfo version, String reason) {
        ShadowLog.clear();
        assertFalse(SdkInstaller.installVersion(app, version));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VivoUnionSDK.SdkInstaller");
        assertTrue(logs.get(logs.size() - 1).msg, logs.get(logs.size() - 1).msg.startsWith(reason));
    }

    @Test
    public void refusesWrongApiCodeDigestOrSignature() throws Exception {
        File apk = zip("classes.dex");
        String digest = FileUtils.digest(apk, "SHA-256");
        // Api 1 with code 4811 passes the version check, while api 2 or code 4810 fails it. With
        // those right, a wrong digest fails next. The right digest still fails on the signature,
        // since this zip is not signed.
        assertRefused(version(apk, 2, 4811, digest), "verify version error");
        assertRefused(version(apk, 1, 4810, digest), "verify version error");
        assertRefused(version(apk, 1, 4811, digest + "0"), "verify digest error");
        assertRefused(version(apk, 1, 4811, digest), "sign verify error");
    }

    @Test
    public void nativeLibsOfTheDevicesFirstAbiTheAppShipsAreCopied() throws Exception {
        // The device lists arm64-v8a, x86_64 and armeabi-v7a, and the app ships x86_64 and
        // armeabi-v7a. So x86_64, the device's first ABI the app ships, is taken even though the
        // plugin has arm64-v8a. Only that one file is copied.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "x86_64", "armeabi-v7a"});
        app.getApplicationInfo().sourceDir = zip("classes.dex", "lib/armeabi-v7a/libgame.so", "lib/x86_64/libgame.so").getPath();
        File plugin = zip("classes.dex", "lib/arm64-v8a/libsdk.so", "lib/armeabi-v7a/libsdk.so", "lib/x86_64/libsdk.so");
        File so = new File(tmp.getRoot(), "so");
        NativeLibsInstaller.installNativeLibs(app, plugin.getPath(), so.getPath());
        assertArrayEquals(new String[]{"libsdk.so"}, so.list());
        assertEquals("lib/x86_64/libsdk.so", new String(Files.readAllBytes(new File(so, "libsdk.so").toPath())));

        // an app without native libs takes armeabi
        app.getApplicationInfo().sourceDir = zip("classes.dex").getPath();
        // With no libs in the app, armeabi is taken although the device lists x86_64. The content
        // read back shows the earlier libsdk.so was overwritten.
        plugin = zip("lib/armeabi/libsdk.so", "lib/x86_64/libsdk.so");
        NativeLibsInstaller.installNativeLibs(app, plugin.getPath(), so.getPath());
        assertEquals("lib/armeabi/libsdk.so", new String(Files.readAllBytes(new File(so, "libsdk.so").toPath())));

        // entries are not sorted: resources may come before the libs
        File unsorted = new File(tmp.getRoot(), "unsorted");
        // A new target directory shows that only the library is written there, not the resource
        // entry.
        NativeLibsInstaller.installNativeLibs(app, zip("res/a.xml", "lib/armeabi/libsdk.so").getPath(), unsorted.getPath());
        assertArrayEquals(new String[]{"libsdk.so"}, unsorted.list());
    }

    @Test
    public void pluginLoadsFromItsInstallDirAndUninstallRemovesIt() throws Exception {
        File apk = tmp.newFile("plugin.apk");
        // The app's own apk serves as the plugin, so loadPlugin has a real apk to load.
        Files.copy(new File(app.getApplicationInfo().sourceDir).toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        VersionInfo version = version(apk, 1, 4811, "");
        ClassLoader loader = SdkInstaller.loadPlugin(app, version);
        assertTrue(loader instanceof SharedClassLoader);
        // The install directory is the versionName's hashCode under vivounionsdk_update in the
        // files dir, and holds optimizedDir after loading.
        File installDir = new File(app.getFilesDir(), "vivounionsdk_update/" + version.versionName.hashCode());
        assertTrue(new File(installDir, "optimizedDir").isDirectory());

        // uninstall deletes both the install directory and the apk at apkPath.
        SdkInstaller.uninstall(app, version);
        assertFalse(installDir.exists());
        assertFalse(apk.exists());
    }
}
