/*
 * Robolectric tests of how ChannelInfoManager takes the channel string from the zip comment of the
 * app's apk, caches it in SdkPrefs with a status, and reports it. Each test points the app's
 * sourceDir at a fresh apk and builds a new manager through its constructor by reflection. It then
 * waits for the getCpChannelInfo callback with Net.until. Requests are counted from a mark taken
 * in the test, so only its own server calls are checked. The prefs are emptied before and after
 * each test, so no cached channel leaks between runs.
 */
package com.vivo.unionsdk.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.vivo.unionsdk.Net;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.SdkPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChannelInfoManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkPrefs prefs = SdkPrefs.getInstance(app);

    /**
     * Runs both before and after each test. Empty info with status 0 is the state of a first
     * start.
     */
    @Before
    @After
    public void noChannelYet() throws Exception {
        Net.mark();
        prefs.saveChannelInfo("");
        prefs.setChannelStatus(0);
    }

    // the manager as the app starts it (the shared one keeps what an earlier start read)
    private ChannelInfoManager start() throws Exception {
        // The constructor is reached with setAccessible, and init reads the apk and prefs afresh
        // on the new instance.
        Constructor<ChannelInfoManager> c = ChannelInfoManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        ChannelInfoManager manager = c.newInstance();
        manager.init(app);
        return manager;
    }

    // the app's apk, with the channel as its zip comment (null: none)
    private void apk(String channel) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment(channel);
        }
        // Robolectric's package info for this app now names the temp apk, which is where the
        // manager reads the comment.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();
    }

    private String ask(ChannelInfoManager manager) {
        List<String> got = new ArrayList<>();
        // The channel arrives through a callback, possibly after work on other threads, so the
        // main looper is run until one value is in the list.
        manager.getCpChannelInfo(got::add);
        Net.until(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void apkChannelIsCachedCheckedAndHandedOn() throws Exception {
        int mark = Net.mark();
        String channel = "{\"channel\":\"c7\",\"pkg\":\"" + app.getPackageName() + "\"}";
        apk(channel);
        // A channel read from the apk is returned, saved with status 1, and sent to COMMAND_URL as
        // the channelInfo field.
        assertEquals(channel, ask(start()));
        assertEquals(channel, prefs.getChannelInfo());
        assertEquals(1, prefs.getChannelStatus());
        Net.sent(SdkConstants.COMMAND_URL, mark, f -> channel.equals(f.get("channelInfo")));
    }

    @Test
    public void confirmedChannelIsNotAskedAgainOthersAre() throws Exception {
        int mark = Net.mark();
        apk(null);
        assertEquals("", ask(start()));
        // A cached channel with status 1 is returned as is. No CHANNEL_QUERY_URL request is made
        // for it, nor for the empty channel of the apk without a comment.
        prefs.saveChannelInfo("c-confirmed");
        prefs.setChannelStatus(1);
        assertEquals("c-confirmed", ask(start()));
        assertEquals(0, Net.count(SdkConstants.CHANNEL_QUERY_URL, mark, f -> f.get("channelInfo").matches("|c-confirmed")));

        // With status 0 the cached channel is not returned. Each ask on the same manager queries
        // it again, so two asks give two requests.
        prefs.saveChannelInfo("c-of-another-app");
        prefs.setChannelStatus(0);
        ChannelInfoManager manager = start();
        assertEquals("", ask(manager));
        assertEquals("", ask(manager));
        assertEquals(2, Net.count(SdkConstants.CHANNEL_QUERY_URL, mark, f -> "c-of-another-app".equals(f.get("channelInfo"))));
    }
}
