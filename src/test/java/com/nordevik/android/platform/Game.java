/*
 * Test driver for MainActivity. start builds the activity against a freshly started request
 * server. action and set feed it JSON the way the engine side would, and replies and reply read
 * the UnityPlayer messages back. settle follows most steps, so looper work and worker-thread
 * results land before assertions.
 */
package com.nordevik.android.platform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Plays Unity's part: starts MainActivity, sends its calls and reads what it sends back. */
final class Game {

    static MainActivity start() throws Exception {
        StandInServer.start();
        // Messages may be appended from other threads, so the list is cleared and read under its
        // own lock.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs what the main looper holds, waiting a little for worker threads between rounds. */
    static void settle() throws InterruptedException {
        // Eight rounds of idle plus 25 ms sleeps give background threads about 200 ms to post
        // back; the final idle runs what they posted.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void action(MainActivity activity, String id, Object... keyValues) throws Exception {
        JSONObject data = new JSONObject().put("id", id);
        // Arguments alternate key then value. Keys must be Strings, and an odd count throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The data is wrapped as {type: action, data: {id, ...}} and then settled, so the action's
        // effects show.
        activity.doAction(new JSONObject().put("type", "action").put("data", data).toString());
        settle();
    }

    static void set(MainActivity activity, String id, String value) throws Exception {
        // Sends {data: {id, value}} without settling, so its effect shows on the next action.
        activity.SetData(new JSONObject().put("data", new JSONObject().put("id", id).put("value", value)).toString());
    }

    /** The replies Unity has received so far. */
    static List<JSONObject> replies() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                // Each message's JSON follows its first ": " separator.
                list.add(new JSONObject(m.substring(m.indexOf(": ") + 2)));
            }
        }
        return list;
    }

    /** Waits for the latest reply carrying resultCode and returns it. */
    static JSONObject reply(int resultCode) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<JSONObject> list = replies();
            // Scanning newest first returns the latest match when a code repeats.
            for (int j = list.size() - 1; j >= 0; j--) {
                if (list.get(j).optInt("resultCode", -1) == resultCode) {
                    return list.get(j);
                }
            }
            settle();
        }
        fail("no reply with resultCode " + resultCode + " in " + replies());
        return null;
    }
}
