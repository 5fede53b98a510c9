/*
 * Forwards process-wide foreground and background changes to one optional callback. Initialize
 * creates a single instance and registers it with ProcessLifecycleOwner. The process lifecycle's
 * onStart and onStop then call invokeAppForeground with true or false. Other lifecycle events are
 * ignored.
 */
package com.belrolin.apputility;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class AppStateListener implements DefaultLifecycleObserver {

    static private AppStateListener instance;

    static public void Initialize() {
        // The null check means repeated calls register only one observer.
        if (instance == null) {
            instance =  new AppStateListener();
            ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
        }
    }

    private AppStateCallback appStateCallback;

    private void invokeAppForeground(boolean isForeground)
    {
        if (appStateCallback != null)
            if (isForeground)
                appStateCallback.onForeground();
            else
                appStateCallback.onBackground();
    }

    /**
     * Initialize must run first, since instance is null until then; a later call replaces the
     * earlier callback, and passing null stops delivery.
     */
    static public void setCallback(AppStateCallback appStateCallback) {
        instance.appStateCallback = appStateCallback;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        invokeAppForeground(true);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        invokeAppForeground(false);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

}
