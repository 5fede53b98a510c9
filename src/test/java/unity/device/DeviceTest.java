/*
 * Helpers for DeviceHelperTest: device stages a fake device for ROM detection, and assertRom
 * checks what DeviceHelper then detects.
 */
package unity.device;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

import rom.DeviceInfo;

/** Sets up the device that DeviceHelper detects: its brand, display and system properties. */
final class DeviceTest {

    static void device(String brand, String display, String... properties) throws Exception {
        ShadowBuild.setBrand(brand);
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        // The properties go one per line into the file named by GETPROP_FILE; if that variable is
        // unset, Paths.get throws on null.
        Files.write(Paths.get(System.getenv("GETPROP_FILE")), String.join("\n", properties).getBytes());
        // Clearing the cached DeviceInfo makes the next getDeviceInfo detect the ROM again from
        // the new values.
        DeviceHelper.deviceInfo = null;
    }

    static void assertRom(int type, String version, String number) {
        DeviceInfo info = DeviceHelper.getDeviceInfo();
        assertEquals(type, info.romType);
        assertEquals(version, info.romVersion);
        assertEquals(number, info.romVersionNumber);
    }
}
