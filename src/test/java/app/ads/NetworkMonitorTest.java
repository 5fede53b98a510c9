/*
 * Robolectric tests of NetworkMonitor's ad loading, network callback and helpers, each setting its
 * static state directly. The first test starts the app and the SDK and waits for the init thread
 * before loading. The second fakes the connectivity and telephony services and fires
 * NetworkCallbackImpl events by hand. The third checks the stack trace, reader closing, result and
 * default map helpers.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.syletia.idle.cutter.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import callback.ConnectionCallback;
import environment.ContextHolder;
import initialization.InitializeThread;
import network.NetworkCallbackImpl;
import result.Failure;
import sdk.AdRequest;
import sdk.LoadListener;
import unity.device.DeviceHelper;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void afterInitializeALoadReachesTheListener() throws Exception {
        NetworkMonitor.bridge = null;
        // Before initialization, with no bridge and a null listener, a load is expected to throw
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> NetworkMonitor.loadAdForPlacement("video", null));
        DeviceHelper.initialize(Launch.launch(Launch.startApp()).get(), "1234");
        // Joining the init thread makes sure the modules are loaded before the loads below.
        InitializeThread.instance.join();
        StringBuilder answers = new StringBuilder();
        LoadListener listener = new LoadListener() {
            @Override
            public void loaded(String placement) {
                answers.append("loaded ").append(placement).append('\n');
            }

            @Override
            public void failed(String placement, String message) {
                answers.append("failed '").append(placement).append("'\n");
            }
        };
        // Both answers arrive before the assertion, in order: the placement video loads and the
        // empty placement fails.
        NetworkMonitor.loadAdForPlacement("video", listener);
        NetworkMonitor.loadAdForPlacement("", listener);
        assertEquals("loaded video\nfailed ''\n", answers.toString());

        Object[][] handed = new Object[1][];
        // The lambda bridge records the arguments that loadAdWithRequest hands to the ad service.
        NetworkMonitor.bridge = args -> handed[0] = args;
        AdRequest request = new AdRequest();
        request.parameters.put("placementName", "video");
        NetworkMonitor.loadAdWithRequest(request, new ConnectionCallback(listener, 6));
        assertEquals("loadAd", handed[0][0]);
        // The request's own JSONObject, not a copy, is the first element of the parameter array
        // that is passed second.
        assertSame(request.parameters.data, ((Object[]) handed[0][1])[0]);
    }

    private static NetworkInfo connected(int type) {
        // Builds a connected NetworkInfo of the given type for the fake connectivity service.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkCallbackFollowsListenersAndState() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.context = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        NetworkMonitor.listeners = new HashSet<>();
        NetworkMonitor.listeners.add("game");
        NetworkMonitor.updateNetworkCallback();
        // Calling updateNetworkCallback a second time, with the same listener present, still
        // leaves only one registered callback.
        NetworkMonitor.updateNetworkCallback();
        assertEquals(1, connectivity.getNetworkCallbacks().size());
        assertEquals(1, NetworkMonitor.connectionState);
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, NetworkMonitor.networkType);

        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        NetworkCallbackImpl.instance.onAvailable(null);
        assertTrue(NetworkMonitor.wifiConnected);
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        // While Wi-Fi is active, a capabilities change keeps the network type at LTE even though
        // the phone reports UMTS.
        NetworkCallbackImpl.instance.onCapabilitiesChanged(null, null);
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, NetworkMonitor.networkType);
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        // Once mobile is active again, the next change clears wifiConnected and picks up UMTS.
        NetworkCallbackImpl.instance.onCapabilitiesChanged(null, null);
        assertFalse(NetworkMonitor.wifiConnected);
        assertEquals(TelephonyManager.NETWORK_TYPE_UMTS, NetworkMonitor.networkType);

        connectivity.setActiveNetworkInfo(null);
        // With no active network, losing the network sets the connection state to 0.
        NetworkCallbackImpl.instance.onLost(null);
        assertEquals(0, NetworkMonitor.connectionState);
        NetworkMonitor.listeners.clear();
        // With no listeners left, the update unregisters the callback.
        NetworkMonitor.updateNetworkCallback();
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void resultAndMapHelpers() throws IOException {
        Exception exception = new Exception("load");
        // The element takes the class _COROUTINE.load and the line number of the exception's first
        // stack frame.
        StackTraceElement element = NetworkMonitor.createStackTraceElement("load", exception);
        assertEquals("_COROUTINE.load", element.getClassName());
        assertEquals(exception.getStackTrace()[0].getLineNumber(), element.getLineNumber());
        exception.setStackTrace(new StackTraceElement[0]);
        // With an empty stack trace there is no first frame, so the call throws
        // ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> NetworkMonitor.createStackTraceElement("load", exception));

        IllegalStateException cause = new IllegalStateException();
        IOException closing = new IOException("close");
        NetworkMonitor.closeReaderFinally(new BufferedReader(new StringReader("")) {
            @Override
            public void close() throws IOException {
                throw closing;
            }
        }, cause);
        // The close failure is added to the given cause as suppressed and is not thrown.
        assertSame(closing, cause.getSuppressed()[0]);

        NetworkMonitor.throwIfFailed("value");
        // A plain value passes through, and a Failure rethrows its own exception object.
        assertSame(cause, assertThrows(IllegalStateException.class, () -> NetworkMonitor.throwIfFailed(new Failure(cause))));

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("a", "1");
        Map<?, ?> withDefault = NetworkMonitor.withDefault(map, key -> "default " + key);
        assertEquals("1", withDefault.get("a"));
        // Present keys give their value, and absent keys go to the provider, so b gives "default
        // b".
        assertEquals("default b", withDefault.get("b"));
    }
}
