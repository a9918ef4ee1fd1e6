/*
 * Robolectric tests of the state numbers GameLifecycleManager dispatches as game activities are
 * created, shown, paused and destroyed. setUp swaps fresh listener and recorder objects into the
 * shared instance by reflection and dispatches state 1. A listener added late first gets the
 * states reached so far, then each new one. An SdkPage activity does not move the state or become
 * current.
 */
package com.vivo.unionsdk.lifecycle.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.util.SparseArray;

import com.vivo.unionsdk.lifecycle.state.recorder.ActivityStateRecorder;
import com.vivo.unionsdk.open.shared.ActivityInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameLifecycleManagerTest {

    /** A page of the sdk itself (com.vivo.unionsdk.*), not one of the game's. */
    public static class SdkPage extends Activity {
    }

    private final GameLifecycleManager manager = GameLifecycleManager.getInstance();
    private final List<Integer> states = new ArrayList<>();

    // the manager as the app starts it: first state, no listener, nothing recorded
    @Before
    public void setUp() throws Exception {
        // The fields are replaced by reflection, so listeners and records from earlier tests are
        // gone.
        for (String name : new String[]{"listeners", "activityTracker"}) {
            Field field = GameLifecycleManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, name.equals("listeners") ? new ArrayList<>() : new ActivityStateRecorder());
        }
        manager.dispatchState(1);
    }

    @Test
    public void activityOpenBeforeInitIsReplayedThenFollowed() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        SparseArray<ActivityInfo> open = new SparseArray<>();
        // An activity already open before init is handed over keyed by its hashCode, together with
        // the value 3.
        open.put(game.get().hashCode(), new ActivityInfo(game.get(), 3));
        manager.init(RuntimeEnvironment.getApplication(), open);
        manager.dispatchState(2);
        manager.addListener(states::add);
        // The late listener gets 1 and 2, dispatched before it was added, then 3 and 4 from the
        // open activity handed to init.
        assertEquals(Arrays.asList(1, 2, 3, 4), states);
        assertSame(game.get(), manager.getCurrentActivity());

        game.pause().stop().destroy();
        // Pausing, stopping and destroying the game activity add 5, 7 and 6, and no current
        // activity remains.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 6), states);
        assertNull(manager.getCurrentActivity());
    }

    @Test
    public void gameActivitiesMoveTheStateSdkPagesDoNot() {
        manager.init(RuntimeEnvironment.getApplication(), new SparseArray<>());
        manager.dispatchState(2);
        manager.addListener(states::add);
        states.clear();
        // A game activity set up and paused gives 3, 4, 5. The SdkPage set up after it adds
        // nothing and does not replace it as current.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup().pause();
        Robolectric.buildActivity(SdkPage.class).setup();
        assertEquals(Arrays.asList(3, 4, 5), states);
        assertSame(game.get(), manager.getCurrentActivity());
    }
}
