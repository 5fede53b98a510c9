/*
 * Verifies that a callback registered with AppStateListener after the app has already gone to the
 * background still hears later transitions. The launcher activity is stopped and the main looper
 * idled before setCallback, so no earlier event reaches the callback. One restart and one stop
 * must then produce exactly one foreground event followed by one background event.
 */
package com.belrolin.apputility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syletia.idle.cutter.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStateListenerTest {

    @Test
    public void aCallbackSetAfterStartHearsForegroundAndBackground() throws Exception {
        StringBuilder events = new StringBuilder();
        ActivityController<? extends Activity> controller = Launch.launch(Launch.startApp());
        controller.pause().stop();
        // Idling lets any posted or delayed work from the first stop run before the callback
        // exists, so that work cannot add to events.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppStateListener.setCallback(new AppStateCallback() {
            @Override
            public void onForeground() {
                events.append("foreground ");
            }

            @Override
            public void onBackground() {
                events.append("background");
            }
        });
        controller.restart().resume();
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("foreground background", events.toString());
    }
}
