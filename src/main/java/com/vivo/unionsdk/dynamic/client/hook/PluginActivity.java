/*
 * Hosts SDK pages: onCreate copies the intent extras into a string map and, for j_type 1001,
 * creates a WebActivity page. Back presses, permission results and destruction are then forwarded
 * to that page. Any other j_type logs and finishes, leaving page null so each forwarding method
 * falls back to default behavior.
 */
package com.vivo.unionsdk.dynamic.client.hook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.unionsdk.ui.BaseActivity;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.web.WebActivity;

import java.util.HashMap;

/**
 * Host Activity of the sdk pages: the page to show is named by the extras (j_type).
 */
public class PluginActivity extends Activity {
    private BaseActivity page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> params = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Bundle.getString gives null for non-string extras, so those keys map to null.
                params.put(key, extras.getString(key));
            }
        }
        if (TextUtils.equals(params.get("j_type"), "1001")) {
            page = new WebActivity(this, params);
            // The page is created only after the activity's own onCreate has run.
            page.dispatchCreate();
        } else {
            LOG.e("PluginActivity", "unknown page, j_type = " + params.get("j_type"));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The page consumes the back press by returning true; otherwise the activity handles it
        // normally.
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is torn down before the activity's own onDestroy.
        if (page != null) {
            page.dispatchDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null when the activity finished for an unknown page, so nothing is forwarded.
        if (page != null) {
            page.dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
