/*
 * Checks how a ServiceReader binds to a vendor id service under Robolectric. A bound service with
 * the expected interface yields the id, status 0 and one unbound connection. A refused bind gives
 * status 2 at once, and a binder with a different interface descriptor gives status 3 and no id.
 * Each test can assert straight after execute because bindService delivers onServiceConnected
 * synchronously.
 */
package com.android.deviceidentifier.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.VendorIdService;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    /**
     * The reader is built with this component's package name, and the tests register or refuse a
     * binder under this exact name.
     */
    private static final ComponentName SAMSUNG = new ComponentName("com.samsung.android.deviceidservice",
            "com.samsung.android.deviceidservice.DeviceIdService");
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceReader reader = new ServiceReader(15, SAMSUNG.getPackageName());

    @Before
    public void connectDirectly() {
        // Without this, Robolectric would not call onServiceConnected during bindService, and
        // execute would return before any result is set.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    @Test
    public void aReaderGetsTheIdFromTheVendorService() {
        shadowOf(app).setComponentNameAndServiceForBindService(SAMSUNG,
                new VendorIdService("com.samsung.android.deviceidservice.IDeviceIdService", "ab-12"));
        reader.execute(app);
        assertEquals(0, reader.status);
        assertEquals("ab-12", reader.id);
        // The one unbound connection shows that the reader released its binding after the read.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // An error reported after a successful read must leave the status at 0 and the error null.
        reader.connector.handler.onError(new IllegalStateException("late"));
        assertEquals(0, reader.status);
        assertNull(reader.error);
    }

    @Test
    public void aRefusedBindGivesStatus2AndFinishesTheRead() {
        shadowOf(app).declareComponentUnbindable(SAMSUNG);
        long start = System.currentTimeMillis();
        reader.execute(app);
        assertEquals(2, reader.status);
        // The read must end on the refusal itself, well before the reader's timeout could fire.
        assertEquals(true, System.currentTimeMillis() - start < ServiceReader.TIMEOUT_MILLIS);
    }

    @Test
    public void aWrongInterfaceGivesStatus3() {
        shadowOf(app).setComponentNameAndServiceForBindService(SAMSUNG, new VendorIdService("other", "ab-12"));
        reader.execute(app);
        assertEquals(3, reader.status);
        assertNull(reader.id);
    }
}
