package sdk;

import callback.ConnectionCallback;

/**
 * A load request whose data the caller fills.
 */
public final class AdRequest {
    public final ConnectionCallback parameters = new ConnectionCallback(12);
}
