/*
 * A sdk page that runs inside a host Activity. The host forwards its lifecycle through the public
 * dispatch methods, which call the protected hooks that subclasses override. closePage finishes
 * the host on the UI thread.
 */
package com.vivo.unionsdk.ui;

import android.app.Activity;
import android.view.Window;

import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.Map;

/**
 * A page of the sdk shown inside a host Activity, which forwards its lifecycle here.
 */
public abstract class BaseActivity {
    protected Activity activity;
    protected Map<String, String> params;
    protected int appType;

    public BaseActivity(Activity activity, Map<String, String> params) {
        this.activity = activity;
        this.params = params;
        // Worked out once, from the host's own package, when the page is built.
        this.appType = SdkSession.getAppType(activity, activity.getPackageName());
    }

    protected void onCreate() {
        // The base onCreate only runs this hook, which does nothing by default, so a subclass that
        // overrides onCreate must call super to keep the orientation step.
        lockScreenOrientation();
    }

    // false: the host handles back itself (finishes)
    public boolean onBackPressed() {
        return false;
    }

    protected void onDestroy() {
    }

    protected void lockScreenOrientation() {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public Window getWindow() {
        return activity.getWindow();
    }

    public void closePage() {
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                // Skips finish when the host is already closing, so calling closePage more than
                // once is harmless.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    public void dispatchCreate() {
        onCreate();
    }

    public void dispatchDestroy() {
        onDestroy();
    }

    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
