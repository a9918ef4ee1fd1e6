/*
 * Builds form bodies for the role login and registration ad events, adds the ad gid and adid from
 * JuHeAdCtrl, and posts them to the JuHe filter endpoint. The answer is reduced to a single
 * integer.
 */
package com.gartavia.toufang;

import android.app.Activity;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.models.JuHeAdCtrl;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeWebAction;

import java.net.URLEncoder;

import org.json.JSONObject;

// Asks the JuHe server's filter for the deduction code of an ad report; always ends in filterResult
public class JuHeSDKTouFang {

    private static JuHeSDKTouFang instance;

    public static JuHeSDKTouFang instance() {
        if (instance == null) {
            instance = new JuHeSDKTouFang();
        }
        return instance;
    }

    public void roleLogin(Activity activity, String userid, String roleId, String roleName, String serverId,
                          String serverName, String roleLevel, FilterCallBack cb) {
        // Example: user 42 and role r1 give do=login&user_id=42&role_id=r1&… in parameter order,
        // with null values sent as empty.
        filter(activity, "do=login&user_id=" + enc(userid) + "&role_id=" + enc(roleId) + "&role_name=" + enc(roleName)
                + "&server_id=" + enc(serverId) + "&server_name=" + enc(serverName) + "&role_level=" + enc(roleLevel), cb);
    }

    public void register(Activity activity, String userid, FilterCallBack cb) {
        filter(activity, "do=reg&user_id=" + enc(userid), cb);
    }

    /**
     * params must already be encoded name=value pairs; the two ad ids are appended after them.
     */
    private void filter(Activity activity, String params, final FilterCallBack cb) {
        String body = params + "&gid=" + enc(JuHeAdCtrl.instance().getAdGid(activity))
                + "&adid=" + enc(JuHeAdCtrl.instance().getAdId(activity));
        JuHeWebAction.getInstance().doPostAction(JuHeConstants.JUHE_FILTER_URL, body, new JuHeWebResult() {
            @Override
            public void result(String res) {
                // Stays 0 when the response is null, is not JSON, or lacks data.deduction_code, so
                // every such failure reaches the caller as code 0.
                int code = 0;
                try {
                    code = new JSONObject(res).getJSONObject("data").getInt("deduction_code");
                } catch (Exception e) {
                    Log.d("kxd", "toufang filter: " + res);
                }
                cb.filterResult(code);
            }
        });
    }

    /**
     * Null becomes empty; values use UTF-8 form encoding, and an encoding error gives empty.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
