// Stand-in server routes (see StandInServer): answers computed from each request, nothing canned.
// vivo union servers (api.union.example): config, event and pay reports, channel check, open id,
// commands, plugin versions, images. Every form must carry sign = sha256 of its sorted "k=v&..." fields.
package standin;

import com.vivo.unionsdk.SdkConstants;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

final class VivoRoutes {

    static void register() {
        on(SdkConstants.CONFIG_URL, VivoRoutes::config);
        on(SdkConstants.reportUrl, VivoRoutes::payReport);
        on(SdkConstants.ANALYTICS_URL, f -> answer(200, "event " + f.get("key")));
        on(SdkConstants.CHANNEL_QUERY_URL, VivoRoutes::channel);
        on(SdkConstants.OPEN_ID_URL, VivoRoutes::openId);
        on(SdkConstants.COMMAND_URL, f -> answer(200, f.get("command") + " from " + f.get("packageName")));
        on(SdkConstants.VERSION_URL, VivoRoutes::version);
        StandInServer.route("api.union.example", "/image", VivoRoutes::image);
    }

    interface FormRoute {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    private static void on(String url, FormRoute route) {
        URI uri = URI.create(url);
        StandInServer.route(uri.getHost(), uri.getPath(), r -> {
            Map<String, String> form = r.form();
            return (signed(form) ? route.answer(form) : answer(403, "bad sign")).toString();
        });
    }

    // the sdk config for the asking package: reports every hour, dynamic loading allowed
    private static JSONObject config(Map<String, String> f) throws Exception {
        return answer(200, "ok").put("data", new JSONObject().put("packageName", f.get("packageName"))
                .put("configType", f.get("configType")).put("interval", "60").put("useSdkLoad", "1"));
    }

    private static JSONObject payReport(Map<String, String> f) throws Exception {
        if (empty(f.get("appid")) || empty(f.get("orderNumber")) && empty(f.get("cpOrderNumber"))) {
            return answer(400, "order without appid or order number");
        }
        return answer(200, "order " + (empty(f.get("orderNumber")) ? f.get("cpOrderNumber") : f.get("orderNumber")));
    }

    // status 1: the channel names the asking package; 0: it does not, no channel on record
    private static JSONObject channel(Map<String, String> f) throws Exception {
        String info = f.get("channelInfo");
        boolean own = !empty(info) && !empty(f.get("packageName")) && info.contains(f.get("packageName"));
        return answer(200, "ok").put("data", new JSONObject().put("status", own ? 1 : 0).put("channelInfo", own ? info : ""));
    }

    // the game-scoped open id of a signed-in account
    private static JSONObject openId(Map<String, String> f) throws Exception {
        if (empty(f.get("openid")) || empty(f.get("token"))) {
            return answer(401, "not signed in");
        }
        return answer(200, "ok").put("data", new JSONObject().put("openId", sha256(f.get("packageName") + ":" + f.get("openid")).substring(0, 32)));
    }

    // no plugin newer than the asking sdk is published
    private static JSONObject version(Map<String, String> f) throws Exception {
        return answer(200, "ok").put("data", new JSONObject().put("versionName", f.get("sdkVersion"))
                .put("versionCode", Integer.parseInt(f.get("versionCode"))));
    }

    // a grey 24-bit BMP of the asked size, /image?w=3&h=2&grey=64: up to 4x4 and grey under 128, every
    // byte stays below 0x80 and so passes unchanged through the server's text answer
    private static String image(StandInServer.Request r) {
        Map<String, String> q = new TreeMap<>();
        for (String pair : String.valueOf(r.query).split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int w = Integer.parseInt(q.get("w")), h = Integer.parseInt(q.get("h")), row = (w * 3 + 3) & ~3;
        ByteBuffer bmp = ByteBuffer.allocate(54 + row * h).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h);
        for (int y = 0; y < h; y++) {
            bmp.position(54 + row * y);
            for (int x = 0; x < w * 3; x++) {
                bmp.put((byte) Integer.parseInt(q.get("grey")));
            }
        }
        return new String(bmp.array(), StandardCharsets.ISO_8859_1);
    }

    private static JSONObject answer(int code, String msg) throws Exception {
        return new JSONObject().put("respCode", code).put("respMsg", msg);
    }

    private static boolean signed(Map<String, String> form) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sha256(sb.toString()).equals(form.get("sign"));
    }

    private static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
