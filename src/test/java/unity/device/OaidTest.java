/*
 * Robolectric tests of DeviceHelper.getOaid, which binds to a phone vendor's id service and
 * returns an OaidInfo whose code and oaid report the read. Each test fakes the maker through
 * DeviceTest.device, installs the vendor package and maps a bind to a VendorIdService that answers
 * a fixed id. DeviceHelper.appContext and OaidProvider.result are static, so start resets them
 * before every test.
 */
package unity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static unity.device.DeviceTest.device;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import checks.OaidProvider;
import identifier.OaidInfo;
import vendor.VendorIdService;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    private static final ComponentName SAMSUNG = new ComponentName("com.samsung.android.deviceidservice",
            "com.samsung.android.deviceidservice.DeviceIdService");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        DeviceHelper.appContext = app;
        OaidProvider.result = null;
        // Makes bindService deliver onServiceConnected at once, so getOaid can read the id within
        // the same call.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /**
     * Without the vendor package installed, getOaid reports -1 even on a matching maker.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The descriptor must equal the interface token the client writes, or enforceInterface in the
     * fake service throws.
     */
    private void samsungAnswers(String id) {
        shadowOf(app).setComponentNameAndServiceForBindService(SAMSUNG,
                new VendorIdService("com.samsung.android.deviceidservice.IDeviceIdService", id));
    }

    @Test
    public void aSamsungIdIsReadAndTheSuccessKept() throws Exception {
        device("samsung", "x");
        install(SAMSUNG.getPackageName());
        samsungAnswers("00000000-0000-0000-0000-000000000000");
        assertEquals(4, DeviceHelper.getOaid().code);
        // A code 4 result is not kept: the next call binds again and reads the new answer.
        samsungAnswers("5a1e-77");
        OaidInfo read = DeviceHelper.getOaid();
        assertEquals(0, read.code);
        assertEquals("5a1e-77", read.oaid);
        samsungAnswers("other");
        // After a code 0 read, later calls return that same object and ignore the service's new
        // id.
        assertSame(read, DeviceHelper.getOaid());
    }

    @Test
    public void aHuaweiIdIsReadFromTheInstalledPackage() throws Exception {
        device("HUAWEI", "x", "ro.build.version.emui=EmotionUI_12.0");
        install("com.huawei.hms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hms"),
                new ComponentName("com.huawei.hms", "OpenIdsService"),
                new VendorIdService("com.uodis.opendevice.aidl.OpenDeviceIdentifierService", "hw-9"));
        OaidInfo read = DeviceHelper.getOaid();
        assertEquals(0, read.code);
        assertEquals("hw-9", read.oaid);
    }

    @Test
    public void anUnsupportedRomOrAMissingServiceGivesMinusOne() throws Exception {
        device("htc", "x");
        // -1 covers both a maker with no known service and a known maker whose package is not
        // installed.
        assertEquals(-1, DeviceHelper.getOaid().code);
        device("samsung", "x");
        assertEquals(-1, DeviceHelper.getOaid().code);
    }
}
