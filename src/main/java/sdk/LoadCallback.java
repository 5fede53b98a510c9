package sdk;

import callback.ConnectionCallback;

/**
 * What a load hands the ad service as its callback: the service's answer goes through it to the
 * ConnectionCallback. Kind 1 answers a load.
 */
public final class LoadCallback {
    public final ConnectionCallback callback;
    public final int kind;

    public LoadCallback(ConnectionCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    /** The answer to a load: the placement, and an error message, or null when it loaded. */
    public void invoke(String placement, String message) {
        callback.answer(placement, message);
    }
}
