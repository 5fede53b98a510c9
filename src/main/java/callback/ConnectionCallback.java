package callback;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.LoadListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds several kinds of callback behind one type, chosen by kind. Kind 0 marks the end of one
 * service read. Kind 6 hands the answer to a load to the LoadListener in data. Kind 12 holds a
 * request's data, a JSONObject. Kind 13 constructs through the no-arg constructor in data, and
 * kind 14 makes an empty EnumSet of the element type of the EnumSet type in data.
 */
public final class ConnectionCallback implements ObjectConstructor {
    public final int kind;
    public final Object data;
    private final CountDownLatch finished = new CountDownLatch(1);

    public ConnectionCallback(int kind) {
        this(kind == 12 ? new JSONObject() : null, kind);
    }

    public ConnectionCallback(Object data, int kind) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public Object construct() {
        switch (kind) {
            case 13:
                try {
                    return ((Constructor) data).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Failed to invoke " + data + " with no args", e);
                }
            case 14:
                if (data instanceof ParameterizedType) {
                    Type elementType = ((ParameterizedType) data).getActualTypeArguments()[0];
                    if (elementType instanceof Class) {
                        return EnumSet.noneOf((Class) elementType);
                    }
                }
                throw new JsonIOException("Invalid EnumSet type: " + data);
            default:
                throw new UnsupportedOperationException("Kind " + kind + " constructs nothing");
        }
    }

    /** Kind 12: puts one value of the request's data. */
    public void put(String key, Object value) {
        try {
            ((JSONObject) data).put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Kind 6: the answer to a load, with an error message, or null when the placement loaded. */
    public void answer(String placement, String message) {
        if (message == null) {
            ((LoadListener) data).loaded(placement);
        } else {
            ((LoadListener) data).failed(placement, message);
        }
    }

    /** Called when the work that this callback waits for is over. */
    public void finish() {
        finished.countDown();
    }

    /** Waits at most timeoutMillis for finish; returns whether it came. */
    public boolean await(long timeoutMillis) throws InterruptedException {
        return finished.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
