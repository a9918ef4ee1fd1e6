/*
 * Tracks which activities are alive, keyed by their hash codes in the inherited cache, and turns
 * their lifecycle callbacks into numbered states sent through GameLifecycleManager.
 * recordPrevActivities seeds the cache from an earlier snapshot and registers the recorder as a
 * listener. When the manager later reports event 2, the recorder unregisters and replays states 3
 * and 4 from what it has cached. Live callbacks update resumedKey or pausedKey before the cache
 * changes, and state is dispatched only after it changes. getCurrentActivity reads the same two
 * keys.
 */
package com.vivo.unionsdk.lifecycle.state.recorder;

import android.app.Activity;
import android.util.SparseArray;

import com.vivo.unionsdk.ActivityFilter;
import com.vivo.unionsdk.lifecycle.state.ActivityStateListener;
import com.vivo.unionsdk.lifecycle.state.GameLifecycleManager;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.utils.LOG;

public class ActivityStateRecorder extends ActivityInfoCache implements ActivityStateListener {
    /**
     * Both keys start at 0 until an activity is recorded. pausedKey holds the last activity
     * reported with life 3 whose class ActivityFilter rejects, and it is only a fallback for
     * getCurrentActivity.
     */
    private int pausedKey;
    private int resumedKey;

    /**
     * A key that is already cached is left as is, so the snapshot never replaces an entry recorded
     * live. The listener is added only after seeding, so the replay in onStateChanged sees the
     * seeded entries.
     */
    public void recordPrevActivities(SparseArray<ActivityInfo> prevActivities) {
        for (int i = 0; i < prevActivities.size(); i++) {
            int key = prevActivities.keyAt(i);
            LOG.d("ActivityStateRecorder", "record prev activity " + key);
            if (this.cache.get(key) == null) {
                this.cache.put(key, prevActivities.valueAt(i));
                if (prevActivities.valueAt(i).mState == 3) {
                    this.resumedKey = key;
                }
            }
        }
        GameLifecycleManager.getInstance().addListener(this);
    }

    /**
     * Prefers the resumed entry and falls back to the paused one. It returns null when neither key
     * maps to a cached entry.
     */
    public Activity getCurrentActivity() {
        Activity activity = null;
        ActivityInfo activityInfo = this.cache.get(this.resumedKey);
        LOG.d("ActivityStateRecorder", "key=" + this.resumedKey + ", activity=" + activityInfo);
        if (activityInfo != null) {
            activity = activityInfo.mActivity;
        } else {
            ActivityInfo pausedInfo = this.cache.get(this.pausedKey);
            if (pausedInfo != null) {
                activity = pausedInfo.mActivity;
            }
        }
        return activity;
    }

    @Override
    public void onStateChanged(int event) {
        // The listener is removed first, so this replay runs only once for each registration.
        if (event == 2) {
            GameLifecycleManager.getInstance().removeListener(this);
            if (this.cache.size() > 0) {
                GameLifecycleManager.getInstance().dispatchState(3);
            }
            if (this.cache.get(this.resumedKey) != null) {
                GameLifecycleManager.getInstance().dispatchState(4);
            }
        }
    }

    @Override
    protected void onActivityLifecycle(Activity activity, int life) {
        int hashCode = activity.hashCode();
        boolean predictStop = false;
        boolean predictPause = false;
        // This is captured before super changes the cache, so the first record into an empty cache
        // leads to state 3.
        boolean wasEmpty = this.cache.size() == 0;
        if (life != 3) {
            // A stop or pause is predicted only for the activity currently held as resumedKey.
            // Another activity's stop or pause dispatches neither 7 nor 5.
            if (this.resumedKey == hashCode && life == 5) {
                LOG.d("ActivityStateRecorder", "predict stop");
                predictStop = true;
            } else if (this.resumedKey == hashCode && life == 4) {
                LOG.d("ActivityStateRecorder", "predict pause");
                predictPause = true;
            }
        } else if (ActivityFilter.isAllowedActivity(activity.getClass().getCanonicalName())) {
            LOG.d("ActivityStateRecorder", "ensure resumed");
            this.resumedKey = hashCode;
        } else {
            LOG.d("ActivityStateRecorder", "ensure paused");
            this.pausedKey = hashCode;
        }
        LOG.i("ActivityStateRecorder", "record, key = " + hashCode + ", life = " + life);
        super.onActivityLifecycle(activity, life);
        // While the manager reports state 1, the cache and keys still update, but no state is
        // dispatched.
        if (GameLifecycleManager.getInstance().getState() != 1) {
            if (wasEmpty) {
                GameLifecycleManager.getInstance().dispatchState(3);
            }
            if (predictStop) {
                GameLifecycleManager.getInstance().dispatchState(7);
            }
            if (predictPause) {
                GameLifecycleManager.getInstance().dispatchState(5);
            } else if (life == 3 && ActivityFilter.isAllowedActivity(activity.getClass().getCanonicalName())) {
                GameLifecycleManager.getInstance().dispatchState(4);
            }
            // This is checked after super has applied the event, so the record that leaves the
            // cache empty dispatches 6.
            if (this.cache.size() == 0) {
                GameLifecycleManager.getInstance().dispatchState(6);
            }
        }
    }
}
