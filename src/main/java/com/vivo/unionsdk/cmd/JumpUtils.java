package com.vivo.unionsdk.cmd;

import android.app.Activity;
import android.content.Intent;

import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class JumpUtils {

    // the page is shown by the host activity of this app; the jump uri is only logged
    public static void jumpToClientActivity(Activity activity, String uri, String pkg, HashMap<String, String> params) {
        Intent intent = new Intent();
        intent.setClassName(pkg, PluginActivity.class.getName());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        LOG.d("JumpUtils", "jumpToClientActivity, uri = " + uri + ", params = " + params);
        activity.startActivity(intent);
    }
}
