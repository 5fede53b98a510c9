package com.syletia.idle.cutter;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.belrolin.apputility.ActivityUtility;
import com.belrolin.apputility.ScreenUtility;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, which does the host's part: the application and its
 * manifest, the providers that the manifest declares and the launcher activity's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric creates a declared provider when its authority is first asked for, so each one
     * that the manifest declares is asked for here, as Android creates them at start.
     */
    public static Application startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority)) {
                System.out.println("Provider created: " + client.getLocalContentProvider().getClass().getName());
            }
        }
        return app;
    }

    /** Creates the manifest's launcher activity and takes it to the resumed state. */
    public static ActivityController<? extends Activity> launch(Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void start() throws Exception {
        launch(startApp());
        System.out.println("Last foreground activity: " + ActivityUtility.GetLastForegroundActivity());
        ScreenUtility.UpdateWindowInsets();
        System.out.println("Status bar height: " + ScreenUtility.GetStatusBarHeight()
                + ", navigation bar height: " + ScreenUtility.GetNavigationBarHeight()
                + ", window insets top/bottom/left/right: " + ScreenUtility.GetWindowInsetTop()
                + "/" + ScreenUtility.GetWindowInsetBottom() + "/" + ScreenUtility.GetWindowInsetLeft()
                + "/" + ScreenUtility.GetWindowInsetRight());
    }
}
