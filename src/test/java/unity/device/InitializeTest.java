/*
 * Tests DeviceHelper.initialize. Bad arguments log an error under the UnityAds tag and end in a
 * NullPointerException. A valid first call stores the application context, turns debug logging off
 * and starts one InitializeThread. SdkProperties.initialized is shared static state, so it is
 * reset before each call that must run as a first call.
 */
package unity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.syletia.idle.cutter.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import environment.ContextHolder;
import initialization.InitializeThread;
import log.Logger;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    private static boolean logged(int level, String part) {
        // True when any UnityAds log entry has the given level and its message contains the text.
        return ShadowLog.getLogsForTag("UnityAds").stream().anyMatch(log -> log.type == level && log.msg.contains(part));
    }

    @Test
    public void anEmptyGameIdOrANullActivityHaltsWithTheErrorLogged() throws Exception {
        Activity activity = Launch.launch(Launch.startApp()).get();
        assertThrows(NullPointerException.class, () -> DeviceHelper.initialize(activity, ""));
        assertTrue(logged(Log.ERROR, "empty game ID"));
        SdkProperties.initialized = false;
        assertThrows(NullPointerException.class, () -> DeviceHelper.initialize(null, "1234"));
        assertTrue(logged(Log.ERROR, "null activity"));
    }

    @Test
    public void theFirstCallSetsUpAndStartsOneThreadAndASecondIdOnlyWarns() throws Exception {
        Activity activity = Launch.launch(Launch.startApp()).get();
        SdkProperties.initialized = false;
        Logger.debugEnabled = true;
        DeviceHelper.initialize(activity, "1234");
        assertSame(activity.getApplicationContext(), ContextHolder.context);
        assertFalse(Logger.debugEnabled);
        InitializeThread thread = InitializeThread.instance;
        // Joining waits for the thread to finish, so both loaded modules are present when counted.
        thread.join();
        assertEquals(2, thread.moduleLoader.modules.size());
        // A second call with another id keeps the first thread and game id, and only logs a
        // warning.
        DeviceHelper.initialize(activity, "5678");
        assertSame(thread, InitializeThread.instance);
        assertEquals("1234", ContextHolder.gameId);
        assertTrue(logged(Log.WARN, "re-initialize with a different gameId"));
    }
}
