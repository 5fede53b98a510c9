/*
 * Tests DeviceHelper's ROM detection, SIM country code, SHA-256 hex, range checks, Kotlin type
 * mapping, and file reading and writing. The ROM cases go through DeviceTest.device, which sets
 * the brand, Build.DISPLAY and the property file and clears the cached DeviceInfo.
 * DeviceTest.assertRom then checks the detected type, version and version number.
 */
package unity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;
import static unity.device.DeviceTest.assertRom;
import static unity.device.DeviceTest.device;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {

    @Test
    public void eachRomIsDetectedWithItsVersionAndTheFirstMatchWins() throws Exception {
        // The version is the emui property, and the number is the part after its EmotionUI_
        // prefix.
        device("HUAWEI", "x", "ro.build.version.emui=EmotionUI_12.0.1");
        assertRom(2, "EmotionUI_12.0.1", "12.0.1");
        // The version comes from the incremental property, not the ui version name, and the number
        // drops the leading V and the trailing letters: V12.5.3.0.RJZMIXM gives 12.5.3.0.
        device("Xiaomi", "x", "ro.miui.ui.version.name=V125", "ro.build.version.incremental=V12.5.3.0.RJZMIXM");
        assertRom(3, "V12.5.3.0.RJZMIXM", "12.5.3.0");
        // With no properties, the version falls back to Build.DISPLAY, and the number is what
        // follows the first underscore: RMX3085_11_A.23 gives 11_A.23.
        device("realme", "RMX3085_11_A.23");
        assertRom(5, "RMX3085_11_A.23", "11_A.23");
        // For this brand and for the unknown acme brand below, the number is the platform release
        // and is not parsed from the display string.
        device("google", "AP4A.250105");
        assertRom(26, "AP4A.250105", Build.VERSION.RELEASE);
        device("acme", "acme-1.2");
        assertRom(1, "acme-1.2", Build.VERSION.RELEASE);
        // Both ro.rom.version and an opporom property are present, and the result is taken from
        // ro.rom.version.
        device("OnePlus", "x", "ro.rom.version=11.0.1", "ro.build.version.opporom=V7.1");
        assertRom(6, "11.0.1", "11.0.1");
        // Repeated calls return the same cached object until deviceInfo is cleared.
        assertSame(DeviceHelper.getDeviceInfo(), DeviceHelper.getDeviceInfo());
    }

    @Test
    public void theSimCountryCodeIsTheOperatorsFirstThreeDigits() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("310260");
        // The country code is the operator code's first three digits: 310260 gives 310.
        assertEquals("310", DeviceHelper.getSimMcc(app));
        shadowOf(telephony).setSimOperator("31");
        // An operator code shorter than three digits gives an empty string rather than failing.
        assertEquals("", DeviceHelper.getSimMcc(app));
    }

    @Test
    public void sha256HexAndTheRangeAndTypeHelpers() {
        assertNull(DeviceHelper.sha256Hex(null));
        // These are the SHA-256 digests of the empty input and of abc, written as lowercase hex.
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", DeviceHelper.sha256Hex(new byte[0]));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", DeviceHelper.sha256Hex("abc".getBytes()));
        // With size 10, an end of 12 is out of bounds and a start of 3 after an end of 2 is
        // illegal, while the empty range from 4 to 4 is accepted.
        assertThrows(IndexOutOfBoundsException.class, () -> DeviceHelper.checkRangeIndexes(3, 12, 10));
        assertThrows(IllegalArgumentException.class, () -> DeviceHelper.checkRangeIndexes(3, 2, 10));
        DeviceHelper.checkRangeIndexes(4, 4, 10);
        // The Kotlin class for primitive int maps to the boxed Integer, and a reference type maps
        // to itself.
        assertEquals(Integer.class, DeviceHelper.toObjectType(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(String.class, DeviceHelper.toObjectType(JvmClassMappingKt.getKotlinClass(String.class)));
    }

    @Test
    public void filesAreReadWholeAndReplacedOnWrite() throws Exception {
        File file = File.createTempFile("content", ".bin");
        byte[] content = new byte[10000];
        // A fixed seed makes the 10000 bytes reproducible, and readContent must return all of
        // them.
        new Random(7).nextBytes(content);
        Files.write(file.toPath(), content);
        assertArrayEquals(content, DeviceHelper.readContent(file));
        // Writing replaces the old content rather than appending to it.
        DeviceHelper.writeFile(file, "second");
        assertEquals("second", new String(Files.readAllBytes(file.toPath())));
        // A directory cannot be written as a file, so writeFile reports false.
        assertFalse(DeviceHelper.writeFile(file.getParentFile(), "x"));
    }
}
