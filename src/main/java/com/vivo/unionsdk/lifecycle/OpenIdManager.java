/*
 * Exchanges an account open id and auth token for this game's open id and saves it in SdkPrefs
 * under openId, where getOpenId reads it. The singleton keeps the application context.
 * requestOpenId does not report back: the parser extracts data.openId, and only a 200 response
 * with a non-empty value is saved, so a failure keeps the value stored before.
 */
package com.vivo.unionsdk.lifecycle;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.SdkPrefs;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataResult;
import com.vivo.unionsdk.network.HttpError;
import com.vivo.unionsdk.network.HttpRequester;
import com.vivo.unionsdk.network.ResponseParser;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后向服务端换取本游戏的 openId 并保存
 */
public class OpenIdManager {

    private static OpenIdManager instance;
    private final Context context;

    private OpenIdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized OpenIdManager getInstance(Context context) {
        if (instance == null) {
            instance = new OpenIdManager(context);
        }
        return instance;
    }

    public String getOpenId() {
        // Empty string when nothing has been saved.
        return SdkPrefs.getInstance(context).getString("openId", "");
    }

    public void requestOpenId(LoginResult loginResult, String openId) {
        // An explicit openId wins; the login result's open id is the fallback.
        if (TextUtils.isEmpty(openId) && loginResult != null) {
            openId = loginResult.getOpenId();
        }
        // Without an open id from either source no request is sent.
        if (TextUtils.isEmpty(openId)) {
            LOG.w("OpenIdManager", "requestOpenId, no account openid");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("openid", openId);
        // The token is empty when only an openId was given.
        params.put("token", loginResult == null ? "" : loginResult.getAuthToken());
        HttpRequester.post(SdkConstants.OPEN_ID_URL, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
                // A non-200 code or an empty value is logged as a refusal and nothing is saved.
                if (result.getRespCode() == 200 && !TextUtils.isEmpty((String) result.getData())) {
                    SdkPrefs.getInstance(context).putString("openId", (String) result.getData());
                } else {
                    LOG.e("OpenIdManager", "requestOpenId refused : " + result.getMessage());
                }
            }

            @Override
            public void onDataLoadFailed(HttpError error) {
                LOG.e("OpenIdManager", "requestOpenId " + error);
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject jsonObject) throws JSONException {
                DataResult result = newResult(jsonObject);
                JSONObject data = jsonObject.optJSONObject("data");
                // Missing data gives null, which the success check treats as a refusal.
                result.setData(data == null ? null : data.optString("openId"));
                return result;
            }
        });
    }
}
