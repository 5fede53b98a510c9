/*
 * Tests the static helpers of ActivityUtility, AppUtility and ScreenUtility against an app started
 * by Launch. It covers tracking of the last foreground activity, typed reads from the default
 * shared preferences, the status bar height and window insets. Preference reads fall back to a
 * default on a wrong type or an absent key. The inset tests write ScreenUtility's private static
 * fields _barsInsets and _windowInsets by reflection, so the values they assert come from those
 * fields and not from a real window.
 */
package com.belrolin.apputility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.syletia.idle.cutter.Launch;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppUtilityTest {

    @Test
    public void startKeepsTheLastForegroundActivityUntilItIsDestroyed() throws Exception {
        ActivityController<? extends Activity> controller = Launch.launch(Launch.startApp());
        assertSame(controller.get(), ActivityUtility.GetLastForegroundActivity());
        // Destroying the activity, not just stopping it, is what clears the stored activity.
        controller.pause().stop().destroy();
        assertNull(ActivityUtility.GetLastForegroundActivity());
    }

    @Test
    public void preferencesOfAnotherTypeOrAbsentGiveTheDefault() throws Exception {
        Application app = Launch.startApp();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("level", 12).putString("name", "cutter").commit();
        assertEquals(12, AppUtility.GetPreferenceInt("level", 1));
        assertEquals("cutter", AppUtility.GetPreferenceString("name"));
        // The name key holds a String, so reading it as an int returns the default 1 rather than
        // failing.
        assertEquals(1, AppUtility.GetPreferenceInt("name", 1));
        assertEquals(1, AppUtility.GetPreferenceInt("absent", 1));
        // The string reader's fallback is the empty string, both for an int entry and for a
        // missing key.
        assertEquals("", AppUtility.GetPreferenceString("level"));
        assertEquals("", AppUtility.GetPreferenceString("absent"));
    }

    @Test
    public void screenMetricsComeFromThePlatformAndTheForegroundWindow() throws Exception {
        Application app = Launch.startApp();
        Launch.launch(app);
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar, ScreenUtility.GetStatusBarHeight());
        ScreenUtility.UpdateWindowInsets();
        // Robolectric's launched window reports no top inset, so the updated value is 0.
        assertEquals(0, ScreenUtility.GetWindowInsetTop());
    }

    @Test
    public void aSideWithoutAGestureInsetFallsBackToTheStableInset() throws Exception {
        set("_barsInsets", Insets.of(7, 0, 0, 0));
        set("_windowInsets", new WindowInsetsCompat.Builder().setStableInsets(Insets.of(1, 2, 3, 48)).build());
        // Left takes 7 from _barsInsets, and the other sides, which are 0 there, take the stable
        // insets 2, 3 and 48.
        assertEquals(7, ScreenUtility.GetWindowInsetLeft());
        assertEquals(2, ScreenUtility.GetWindowInsetTop());
        assertEquals(3, ScreenUtility.GetWindowInsetRight());
        assertEquals(48, ScreenUtility.GetWindowInsetBottom());
    }

    @Test
    public void insetsStayWhileTheForegroundDecorViewIsNotAttached() throws Exception {
        set("_barsInsets", Insets.of(7, 0, 0, 0));
        set("_windowInsets", new WindowInsetsCompat.Builder().setStableInsets(Insets.of(0, 2, 0, 0)).build());
        Launch.startApp();
        // This activity is resumed without setup, so its decor view is not attached, and
        // UpdateWindowInsets must keep the stored top inset of 2.
        Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume();
        ScreenUtility.UpdateWindowInsets();
        assertEquals(2, ScreenUtility.GetWindowInsetTop());
    }

    /**
     * The field must exist under this exact name, or getDeclaredField throws NoSuchFieldException.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = ScreenUtility.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
