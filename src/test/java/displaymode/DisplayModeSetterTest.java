/*
 * Checks that running a DisplayModeSetter on the UI thread sets the window's preferred display
 * mode id to the given value. FLAG_KEEP_SCREEN_ON is set before the run and must still be set
 * afterwards, so the other attributes must survive the change.
 */
package displaymode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;

import com.google.androidgamesdk.SwappyDisplayManager;
import com.syletia.idle.cutter.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayModeSetterTest {

    @Test
    public void theModeLandsOnTheWindowAttributesAndTheRestStays() throws Exception {
        Activity activity = Launch.launch(Launch.startApp()).get();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The test runs on the main thread, and runOnUiThread runs the setter at once there, so
        // the attributes can be read straight after.
        activity.runOnUiThread(new DisplayModeSetter(new SwappyDisplayManager(activity), 3));
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertEquals(3, attributes.preferredDisplayModeId);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
