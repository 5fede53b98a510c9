package com.google.androidgamesdk;

import android.app.Activity;

/**
 * Stand-in for the Android Game SDK's SwappyDisplayManager: it holds the game's Activity, which
 * DisplayModeSetter reads through the compiler's accessor access$100.
 */
public class SwappyDisplayManager {
    private final Activity mActivity;

    public SwappyDisplayManager(Activity activity) {
        mActivity = activity;
    }

    public static Activity access$100(SwappyDisplayManager manager) {
        return manager.mActivity;
    }
}
