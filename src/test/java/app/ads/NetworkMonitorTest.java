package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.syletia.idle.cutter.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import initialization.InitializeThread;
import result.Failure;
import sdk.LoadListener;
import unity.device.DeviceHelper;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void afterInitializeALoadReachesTheListener() throws Exception {
        NetworkMonitor.bridge = null;
        assertThrows(NullPointerException.class, () -> NetworkMonitor.loadAdForPlacement("video", null));
        DeviceHelper.initialize(Launch.launch(Launch.startApp()).get(), "1234");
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
        NetworkMonitor.loadAdForPlacement("video", listener);
        NetworkMonitor.loadAdForPlacement("", listener);
        assertEquals("loaded video\nfailed ''\n", answers.toString());
    }

    @Test
    public void resultAndMapHelpers() throws IOException {
        Exception exception = new Exception("load");
        StackTraceElement element = NetworkMonitor.createStackTraceElement("load", exception);
        assertEquals("_COROUTINE.load", element.getClassName());
        assertEquals(exception.getStackTrace()[0].getLineNumber(), element.getLineNumber());
        exception.setStackTrace(new StackTraceElement[0]);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> NetworkMonitor.createStackTraceElement("load", exception));

        IllegalStateException cause = new IllegalStateException();
        IOException closing = new IOException("close");
        NetworkMonitor.closeReaderFinally(new BufferedReader(new StringReader("")) {
            @Override
            public void close() throws IOException {
                throw closing;
            }
        }, cause);
        assertSame(closing, cause.getSuppressed()[0]);

        NetworkMonitor.throwIfFailed("value");
        assertSame(cause, assertThrows(IllegalStateException.class, () -> NetworkMonitor.throwIfFailed(new Failure(cause))));

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("a", "1");
        Map<?, ?> withDefault = NetworkMonitor.withDefault(map, key -> "default " + key);
        assertEquals("1", withDefault.get("a"));
        assertEquals("default b", withDefault.get("b"));
    }
}
