// Stand-in for Unity's player (the Unity engine is not part of this project): UnitySendMessage records
// each message the game would receive, for the launcher and the tests to read.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message sent to Unity, as "gameObject.method: message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
        synchronized (messages) {
            messages.add(gameObject + "." + method + ": " + message);
        }
    }
}
