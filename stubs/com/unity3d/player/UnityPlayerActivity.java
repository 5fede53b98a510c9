package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's game activity, the app's launcher activity. The engine's player
 * view and game loop are not rebuilt.
 */
public class UnityPlayerActivity extends Activity {
}
