/*
 * Registers itself for the application's activity lifecycle callbacks and keeps, per live activity
 * keyed by hashCode, an ActivityInfo with its latest lifecycle code. takeAll unregisters and
 * returns the collected array, leaving a fresh empty cache. Because application stays set after
 * takeAll, a later init does not register again.
 */
package com.vivo.unionsdk.lifecycle.state.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.vivo.unionsdk.open.shared.ActivityInfo;

/**
 * 记录存活的 Activity 及其最近的生命周期: 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed
 */
public class ActivityInfoCache implements Application.ActivityLifecycleCallbacks {

    /**
     * Keys are activity hash codes; a destroyed activity's entry is removed rather than kept.
     */
    protected SparseArray<ActivityInfo> cache = new SparseArray<>();
    private Application application;

    public void init(Context context) {
        // Guards against registering twice, which would record each event twice.
        if (application == null) {
            application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void ensureLoaded(Context context) {
        init(context);
    }

    // hands over the recorded activities and stops recording
    public SparseArray<ActivityInfo> takeAll() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        SparseArray<ActivityInfo> all = cache;
        cache = new SparseArray<>();
        return all;
    }

    protected void onActivityLifecycle(Activity activity, int life) {
        // Destroyed activities leave the cache instead of being stored with code 6.
        if (life == 6) {
            cache.remove(activity.hashCode());
        } else {
            // Each event replaces the activity's entry, so only the latest state remains, e.g.
            // created then resumed leaves 3.
            cache.put(activity.hashCode(), new ActivityInfo(activity, life));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onActivityLifecycle(activity, 1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onActivityLifecycle(activity, 2);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onActivityLifecycle(activity, 3);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onActivityLifecycle(activity, 4);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onActivityLifecycle(activity, 5);
    }

    /**
     * Saving state is not a recorded lifecycle step.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onActivityLifecycle(activity, 6);
    }
}
