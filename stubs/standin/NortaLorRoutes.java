// Stand-in server routes (see StandInServer): answers computed from each request, nothing canned.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

final class NortaLorRoutes {

    /** App ids the collector knows, with their keys (the values in src/main/AndroidManifest.xml). */
    static final Map<String, String> APP_KEYS = Map.of("nl-demo-app", "nl-demo-key-7c41");

    static void register() {
        StandInServer.route("collector.nortalor.example", "/v1/report", NortaLorRoutes::report);
    }

    /** Checks X-App-Id / X-Sign = sha256(appId + X-Timestamp + body + appKey), then accepts the report. */
    static String report(StandInServer.Request r) throws Exception {
        String appId = r.headers.get("x-app-id");
        String key = appId == null ? null : APP_KEYS.get(appId);
        String expected = key == null ? null : sha256(appId + r.headers.get("x-timestamp") + r.body + key);
        if (expected == null || !expected.equals(r.headers.get("x-sign"))) {
            return new JSONObject().put("code", 401).put("msg", "unauthorized app " + appId).toString();
        }
        JSONObject body = new JSONObject(r.body);
        JSONObject data = body.optJSONObject("data");
        return new JSONObject().put("code", 0).put("msg", "accepted")
                .put("type", body.optString("type")).put("eventName", body.optString("eventName"))
                .put("count", data == null ? 0 : data.length()).toString();
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
