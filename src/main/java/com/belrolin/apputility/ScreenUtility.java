/*
 * Reports system bar sizes and window insets in pixels. Bar heights come from Android's own dimen
 * resources, read through the Application given to Initialize. The inset getters read values that
 * UpdateWindowInsets caches from the last foreground activity's decor view. Both cached fields
 * start null, so UpdateWindowInsets must succeed before any inset getter is called.
 */
package com.belrolin.apputility;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ScreenUtility {

    static private Application _application;

    private static WindowInsetsCompat _windowInsets;
    private static Insets _barsInsets;

    private static int GetAndroidDimenValue(String key)
    {
        // getIdentifier returns 0 when the framework has no dimen of that name, so an unknown key
        // yields 0 rather than a lookup error.
        int resourceId = _application.getResources().getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            return _application.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Does nothing without a foreground activity, or while its decor view is not attached and so
     * has no root insets, so the previous insets stay in place.
     */
    static public void UpdateWindowInsets()
    {
        Activity activity = ActivityUtility.GetLastForegroundActivity();
        if (activity != null)
        {
            View decorView = activity.getWindow().getDecorView();
            WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(decorView);
            if (windowInsets == null)
                return;
            _windowInsets = windowInsets;
            // Takes the mandatory system gesture insets regardless of bar visibility, so hidden
            // bars still count.
            _barsInsets = _windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.mandatorySystemGestures());
        }
    }

    static public int GetNavigationBarHeight() {

        int navHeight = GetAndroidDimenValue("navigation_bar_height");
        return navHeight;
    }

    static public int GetStatusBarHeight() {

        int statusHeight = GetAndroidDimenValue("status_bar_height");
        return statusHeight;
    }

    static public int GetWindowInsetBottom() {
        // Prefers the gesture inset and falls back to the stable inset when it is 0; for example,
        // a gesture bottom of 0 and a stable bottom of 48 give 48.
        return _barsInsets.bottom > 0 ? _barsInsets.bottom : _windowInsets.getStableInsetBottom();
    }

    static public int GetWindowInsetLeft() {
        return _barsInsets.left > 0 ? _barsInsets.left : _windowInsets.getStableInsetLeft();
    }

    static public int GetWindowInsetRight() {
        return _barsInsets.right > 0 ? _barsInsets.right : _windowInsets.getStableInsetRight();
    }

    static public int GetWindowInsetTop() {
        return _barsInsets.top > 0 ? _barsInsets.top : _windowInsets.getStableInsetTop();
    }

    static protected void Initialize(Application application) {
        _application = application;
    }

}
