/*
 * Parses the config response into a DataResult whose data is a string map of the data object's
 * entries, set only when the code is 200 and data exists; otherwise data is left unset.
 */
package com.vivo.unionsdk.config;

import android.content.Context;

import com.vivo.unionsdk.network.DataResult;
import com.vivo.unionsdk.network.ResponseParser;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析配置接口的返回，data 为配置项的 Map
 */
public class ConfigParamsBuilder extends ResponseParser {

    /**
     * The context is not kept.
     */
    public ConfigParamsBuilder(Context context) {
    }

    @Override
    protected DataResult parseData(JSONObject jsonObject) throws JSONException {
        DataResult result = newResult(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (result.getRespCode() == 200 && data != null) {
            HashMap<String, String> configs = new HashMap<>();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString coerces non-string values, e.g. a number 5 becomes "5".
                configs.put(key, data.getString(key));
            }
            result.setData(configs);
        }
        return result;
    }
}
