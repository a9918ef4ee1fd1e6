package com.vivo.unionsdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.vivo.unionsdk.Net;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.open.VivoPayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trackPostsTheEventWithAppAndDeviceFields() throws Exception {
        int mark = Net.mark();
        EventReporter.track(app, "9001", "a b", "c");
        // sent returns the matching form, so its other fields can be checked.
        Map<String, String> event = Net.sent(SdkConstants.ANALYTICS_URL, mark, f -> "9001".equals(f.get("key")));
        assertEquals("a b", event.get("custom1"));
        assertEquals("c", event.get("custom2"));
        assertEquals(app.getPackageName(), event.get("pkgName"));
        assertEquals("1", event.get("appType"));
        assertEquals("4.8.1.0", event.get("sdkversion"));
        assertFalse(event.get("oaid").isEmpty());
    }

    @Test
    public void payReportOutcomeIsTracked() throws Exception {
        int mark = Net.mark();
        String order = "cp" + System.nanoTime();
        EventReporter.reportPayInfo(app, new VivoPayInfo.Builder().setAppId("a1").setCpOrderNo(order).build());
        // The pay report goes to reportUrl with the app id under "appid".
        Net.sent(SdkConstants.reportUrl, mark, f -> order.equals(f.get("cpOrderNumber")) && "a1".equals(f.get("appid")));
        // A sent report is tracked as event 9043 with custom2 "1".
        Net.sent(SdkConstants.ANALYTICS_URL, mark, f -> "9043".equals(f.get("key")) && "1".equals(f.get("custom2")));

        // A new mark keeps the earlier success event from matching.
        mark = Net.mark();
        // Without an app id the report is refused, and that is tracked with custom2 "0" and the
        // reason in custom3.
        EventReporter.reportPayInfo(app, new VivoPayInfo.Builder().setCpOrderNo(order).build());
        Net.sent(SdkConstants.ANALYTICS_URL, mark, f -> "9043".equals(f.get("key")) && "0".equals(f.get("custom2"))
                && "order without appid or order number".equals(f.get("custom3")));
    }
}
