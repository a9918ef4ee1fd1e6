/*
 * Robolectric tests of HttpRequester.post, its error kinds, and ImageDownloadTask. post sends a
 * form with characters that need encoding, then runs the main looper until the listener gets
 * either a DataResult or an HttpError. The shared parser hands the whole response JSON to
 * newResult. Error types 0, 1 and 2 come from an unreachable port, a parser reading a missing data
 * object, and an unknown path.
 */
package com.vivo.unionsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.vivo.unionsdk.Net;
import com.vivo.unionsdk.SdkConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private final ResponseParser parser = new ResponseParser() {
        @Override
        protected DataResult parseData(JSONObject json) throws JSONException {
            return newResult(json);
        }
    };

    @Before
    public void setUp() throws Exception {
        Net.mark();
    }

    // what the listener got: a DataResult or an HttpError
    private Object post(String url, ResponseParser parser) {
        HashMap<String, String> form = new HashMap<>();
        // &, =, space, + and a non-ASCII character would all break an unencoded form, so the
        // echoed message shows they arrived intact.
        form.put("command", "a&b=c d+中");
        form.put("packageName", "com.example.game");
        Object[] got = new Object[1];
        HttpRequester.post(url, form, new DataLoadListener() {
            public void onDataLoadSucceeded(DataResult result) {
                got[0] = result;
            }

            public void onDataLoadFailed(HttpError error) {
                got[0] = error;
            }
        }, parser);
        Net.until(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void signedFormIsPostedAndTheAnswerParsed() {
        DataResult result = (DataResult) post(SdkConstants.COMMAND_URL, parser);
        assertEquals(200, result.getRespCode());
        // The answer echoes the command and the packageName, so both fields survived encoding.
        assertEquals("a&b=c d+中 from com.example.game", result.getMessage());
    }

    @Test
    public void failuresNameTheirKind() {
        // Port 1 on the loopback refuses the connection, giving type 0. A parser that needs a data
        // object the answer lacks gives type 1. An unknown path on the server gives type 2.
        assertEquals(0, ((HttpError) post("https://127.0.0.1:1/none", parser)).getType());
        assertEquals(1, ((HttpError) post(SdkConstants.COMMAND_URL, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject json) throws JSONException {
                return newResult(json.getJSONObject("data"));
            }
        })).getType());
        assertEquals(2, ((HttpError) post("https://api.union.example/none", parser)).getType());
    }

    @Test
    public void imageIsDownloaded() {
        // The query asks for a 3 by 2 image of grey 64, which is 0x40, so pixel (2, 1) is opaque
        // 0xff404040. An unknown image URL gives null.
        Bitmap image = new ImageDownloadTask().downloadImage("https://api.union.example/image?w=3&h=2&grey=64");
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        assertEquals(0xff404040, image.getPixel(2, 1));
        assertNull(new ImageDownloadTask().downloadImage("https://api.union.example/none.png"));
    }
}
