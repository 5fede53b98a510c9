package callback;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds several kinds of callback behind one type, chosen by kind. Kind 0 marks the end of one
 * service read. Kind 13 constructs through the no-arg constructor in data, and kind 14 makes an
 * empty EnumSet of the element type of the EnumSet type in data.
 */
public final class ConnectionCallback implements ObjectConstructor {
    public final int kind;
    public final Object data;
    private final CountDownLatch finished = new CountDownLatch(1);

    public ConnectionCallback(int kind) {
        this(null, kind);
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

    /** Called when the work that this callback waits for is over. */
    public void finish() {
        finished.countDown();
    }

    /** Waits at most timeoutMillis for finish; returns whether it came. */
    public boolean await(long timeoutMillis) throws InterruptedException {
        return finished.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
