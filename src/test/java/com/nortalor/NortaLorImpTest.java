/*
 * Tests of NortaLorImp's reports to the collector at HOST, as StandInServer records them. init
 * resets the singleton and initialises it on a fresh Activity. Each test then sets account,
 * channel user, role and super properties before firing an event or a user-property report. sent
 * polls for the latest /v1/report request, checks its app-id and signature headers, and returns
 * its JSON body. Most tests check how that identity and super-property state is kept, merged or
 * cleared from one call to the next.
 */
package com.nortalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.nortalor.tools.HyDeviceApis;
import com.nortalor.tools.NortaLorWebApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NortaLorImpTest {
    static final String HOST = "collector.nortalor.example";

    /**
     * init sets this activity, which is needed for the distinct id and the package meta-data.
     */
    Activity activity;

    NortaLorImp init() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the static instance makes instance() build a new one rather than reuse one left
        // by an earlier test.
        NortaLorImp.imp = null;
        NortaLorImp imp = NortaLorImp.instance();
        imp.initImp(activity, "0");
        return imp;
    }

    /** Waits for the collector to receive the report named eventName; returns its body. */
    static JSONObject sent(String eventName) throws Exception {
        // The loop polls 400 times with a 50 ms pause, about 20 seconds in all. Each pass looks
        // only at the latest /v1/report request, so the wanted report must be the most recent one
        // when it is polled.
        for (int i = 0; i < 400; i++) {
            StandInServer.Request r = StandInServer.last(HOST, "/v1/report");
            if (r != null && eventName.equals(new JSONObject(r.body).optString("eventName"))) {
                assertEquals("nl-demo-app", r.headers.get("x-app-id"));
                // The expected x-sign is NortaLorWebApi.sign over the app id, the x-timestamp
                // header, the raw body and the key, joined in that order.
                assertEquals(NortaLorWebApi.sign("nl-demo-app" + r.headers.get("x-timestamp") + r.body
                        + "nl-demo-key-7c41"), r.headers.get("x-sign"));
                return new JSONObject(r.body);
            }
            Thread.sleep(50);
        }
        fail("collector got no " + eventName);
        return null;
    }

    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void eventReachesCollectorWithPresetSuperIdentityAndOwnProperties() throws Exception {
        NortaLorImp imp = init();
        imp.setAccountIdImp("acc1");
        imp.setChannelUserIdImp("ch1");
        imp.setRoleIdImp("role1");
        imp.setSuperPropertyApi(json("{\"vip\":3,\"level\":1}"));
        // The event's own level of 5 is expected to win over the super property's level of 1,
        // while vip=3 is taken from the super properties.
        imp.eventImp("role_login", json("{\"level\":5}"));

        JSONObject body = sent("role_login");
        assertEquals("reportEvent", body.getString("type"));
        JSONObject d = body.getJSONObject("data");
        for (String k : ("os_version manufacturer os device_id screen_height screen_width device_model device_type"
                + " app_version bundle_id lib lib_version network_type carrier zone_offset install_time simulator"
                + " system_language distinct_id update_time client_time").split(" ")) {
            // Each listed preset property must be present with the zl_ prefix.
            assertTrue(k, d.has("zl_" + k));
        }
        assertEquals("Android", d.getString("zl_os"));
        assertEquals("com.vallevan.vivo", d.getString("zl_bundle_id"));
        assertEquals("1.0.0", d.getString("zl_app_version"));
        assertEquals(HyDeviceApis.getDistinctId(activity), d.getString("zl_distinct_id"));
        assertEquals(3, d.getInt("vip"));
        assertEquals(5, d.getInt("level"));
        assertEquals("acc1", d.getString("account_id"));
        assertEquals("ch1", d.getString("channel_userid"));
        assertEquals("role1", d.getString("role_id"));
    }

    @Test
    public void userPropertyReportCarriesIdentitySuperAndUserProperties() throws Exception {
        NortaLorImp imp = init();
        imp.setAccountIdImp("acc2");
        imp.setChannelUserIdImp("ch2");
        imp.setRoleIdImp("role2");
        imp.setSuperPropertyApi(json("{\"vip\":1,\"gold\":7}"));
        // The user property gold=9 is expected to override the super property gold=7, while vip=1
        // is kept.
        imp.setUserPropertyImp(json("{\"gold\":9}"));

        JSONObject body = sent("用户属性");
        assertEquals("reportUser", body.getString("type"));
        JSONObject d = body.getJSONObject("data");
        // User reports nest their properties under "properties", unlike events, which put them at
        // the top level of data.
        assertEquals("userSet", d.getString("#action_type"));
        assertEquals(HyDeviceApis.getDistinctId(activity), d.getString("zl_distinct_id"));
        assertTrue(d.has("zl_update_time") && d.has("zl_client_time"));
        JSONObject p = d.getJSONObject("properties");
        assertEquals("acc2", p.getString("account_id"));
        assertEquals("ch2", p.getString("channel_userid"));
        assertEquals("role2", p.getString("role_id"));
        assertEquals(1, p.getInt("vip"));
        assertEquals(9, p.getInt("gold"));
    }

    @Test
    public void accountAndRoleChangesResetSuperPropertiesAndRole() throws Exception {
        NortaLorImp imp = init();
        imp.setSuperPropertyApi(json("{\"s1\":1}"));
        imp.setAccountIdImp("accA");
        imp.setRoleIdImp("r1");
        imp.setSuperPropertyApi(json("{\"s2\":2}"));
        // Setting the same role again keeps the super properties, including s1, which was set
        // before the first account.
        imp.setRoleIdImp("r1");
        JSONObject sp = imp.getSuperPropertyApi();
        assertEquals(1, sp.getInt("s1"));
        assertEquals(2, sp.getInt("s2"));

        // Switching to a different role clears them.
        imp.setRoleIdImp("r2");
        assertNull(imp.getSuperPropertyApi());

        imp.setSuperPropertyApi(json("{\"s3\":3}"));
        // Switching the account clears the super properties and the role.
        imp.setAccountIdImp("accB");
        assertNull(imp.getSuperPropertyApi());
        imp.eventImp("after_switch", new JSONObject());
        JSONObject d = sent("after_switch").getJSONObject("data");
        assertEquals("accB", d.getString("account_id"));
        // So the event after the switch carries only the new account_id.
        assertFalse(d.has("role_id"));
        assertFalse(d.has("s3"));
    }

    @Test
    public void nothingIsSentOrKeptWithoutAppId() throws Exception {
        NortaLorImp imp = init();
        // The key is removed from this meta-data Bundle to take the app id away, and it is put
        // back before the last event.
        Bundle meta = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        String appId = meta.getString("NortaLor_AppID");
        meta.remove("NortaLor_AppID");
        // The size of the log is noted, so only requests made from here on are checked below.
        int before = StandInServer.received().size();
        imp.setAccountIdImp("ghost");
        imp.setSuperPropertyApi(json("{\"ghost\":1}"));
        imp.eventImp("no_app_id", new JSONObject());
        imp.setUserPropertyImp(json("{\"ghost\":2}"));

        meta.putString("NortaLor_AppID", appId);
        imp.eventImp("app_id_back", new JSONObject());
        JSONObject d = sent("app_id_back").getJSONObject("data");
        // Nothing set while the app id was missing may be kept for later reports.
        assertFalse(d.has("account_id") || d.has("ghost"));
        for (StandInServer.Request r : StandInServer.received().subList(before, StandInServer.received().size())) {
            // The only collector request allowed since removing the app id is the app_id_back
            // report.
            assertFalse(r.body, r.host.equals(HOST) && !r.body.contains("app_id_back"));
        }
    }
}
