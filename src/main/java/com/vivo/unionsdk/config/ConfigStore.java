/*
 * Keeps string settings in SdkPrefs behind an in-memory map, so that unchanged values are not
 * rewritten and repeated reads skip the prefs.
 */
package com.vivo.unionsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigStore {

    private Context context;
    private Map<String, String> cache = new HashMap<String, String>();

    public ConfigStore(Context context) {
        this.context = context;
    }

    public void saveAll(Map<String, String> configs) {
        if (null != configs) {
            // The individual puts run between SdkPrefs edit() and commit().
            SdkPrefs.getInstance(context).edit();
            Iterator<Map.Entry<String, String>> entries = configs.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (entries.hasNext()) {
                entry = entries.next();
                put(entry.getKey(), entry.getValue());
            }
            SdkPrefs.getInstance(context).commit();
        }
    }

    public void put(String key, String value) {
        // Empty keys are ignored, and a value equal to the cached one is skipped; the cache starts
        // empty, so the first put of each key always writes.
        if (TextUtils.isEmpty(key) || TextUtils.equals(value, cache.get(key))) {
            return;
        }
        cache.put(key, value);
        SdkPrefs.getInstance(context).putString(key, value);
    }

    public String get(String key, String defaultValue) {
        // An empty key returns "" rather than defaultValue.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String value = cache.get(key);
        // An empty or missing cached value falls back to prefs, using the default there.
        if (TextUtils.isEmpty(value)) {
            value = SdkPrefs.getInstance(context).getString(key, defaultValue);
        }
        return value;
    }


}
