/*
 * Holds the game's current lifecycle state as an int and passes each change on to registered
 * ActivityStateListeners. dispatchState updates the state and notifies listeners on the calling
 * thread. addListener also replays the states a new listener missed on the UI thread, so it
 * catches up. Activity tracking is handed to ActivityStateRecorder, which init sets up with the
 * context and the previously recorded activities.
 */
package com.vivo.unionsdk.lifecycle.state;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.vivo.unionsdk.lifecycle.state.recorder.ActivityStateRecorder;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class GameLifecycleManager {

    /**
     * Starts at 1; the replay treats 2 and 6, 3 and 5, and 4 as the points reached in the 1-2-3-4
     * sequence.
     */
    private int state = 1;

    private List<ActivityStateListener> listeners = new ArrayList<>();

    private ActivityStateRecorder activityTracker = new ActivityStateRecorder();


    private GameLifecycleManager() {
    }

    // Replays the states a late listener has missed, up to the current one
    private void dispatchInitialState(final ActivityStateListener listener) {
        // Captured now, so a state change before the UI task runs does not alter the replay; for
        // example, state 5 replays 1, 2, 3, while state 1 or an unlisted value replays only 1.
        final int initialState = state;
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                listener.onStateChanged(1);
                if (initialState == 2 || initialState == 6) {
                    listener.onStateChanged(2);
                } else if (initialState == 3 || initialState == 5) {
                    listener.onStateChanged(2);
                    listener.onStateChanged(3);
                } else if (initialState == 4) {
                    listener.onStateChanged(2);
                    listener.onStateChanged(3);
                    listener.onStateChanged(4);
                }
            }
        });
    }


    private static class GameLifecycleHolder {
        private static final GameLifecycleManager instance = new GameLifecycleManager();
    }

    public static GameLifecycleManager getInstance() {
        return GameLifecycleHolder.instance;
    }

    public int getState() {
        return state;
    }

    public void init(Context context, SparseArray<ActivityInfo> preActivities) {
        activityTracker.init(context);
        activityTracker.recordPrevActivities(preActivities);
    }

    public Activity getCurrentActivity() {
        return activityTracker.getCurrentActivity();
    }

    public void addListener(ActivityStateListener listener) {
        // A listener that is already present is not added twice, but it still receives the replay
        // again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        dispatchInitialState(listener);
    }

    public void removeListener(ActivityStateListener listener) {
        listeners.remove(listener);
    }

    public void dispatchState(int state) {
        // Repeating the current state is only logged, so dispatchState never sends the same state
        // twice in a row.
        if (this.state == state) {
            LOG.d("GameLifecycleManager", "emit lifecycle same event = " + state);
        } else {
            this.state = state;
            LOG.d("GameLifecycleManager", "emit lifecycle event = " + state);
            // Iterates over a copy, so a listener can add or remove listeners during its callback
            // without a ConcurrentModificationException.
            List<ActivityStateListener> tempListeners = new ArrayList<ActivityStateListener>(listeners);
            for (ActivityStateListener listener : tempListeners) {
                listener.onStateChanged(state);
            }
        }
    }


}
