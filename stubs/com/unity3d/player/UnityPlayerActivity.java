// Stand-in for Unity's player activity (the Unity engine is not part of this project): a plain Activity
// whose protected lifecycle methods the game shell overrides.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
