/*
 * Tracks the activity that resumed most recently, through lifecycle callbacks registered on the
 * application by Initialize. Initialize must run before an activity resumes for
 * GetLastForegroundActivity to see it. Only the resume and destroy events change the field; the
 * other callbacks are empty.
 */
package com.belrolin.apputility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity that was last brought to the foreground.
 */
public class ActivityUtility implements Application.ActivityLifecycleCallbacks {

    static private Activity _lastForegroundActivity;

    /**
     * Returns null until an activity has resumed, and again once that activity is destroyed.
     */
    static public Activity GetLastForegroundActivity() {
        return _lastForegroundActivity;
    }

    static protected void Initialize(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityUtility());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _lastForegroundActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check keeps the destruction of an older activity from clearing a newer
        // foreground one. Pausing or stopping leaves the field set.
        if (_lastForegroundActivity == activity)
            _lastForegroundActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

}
