/*
 * Forwards the system's network events to NetworkMonitor. Gaining or losing a network calls
 * checkNetworkState, and a change of capabilities calls updateNetworkState. instance holds the
 * callback, which the tests use to fire events by hand.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.ads.NetworkMonitor;

/**
 * The one network callback that NetworkMonitor registers while it has listeners.
 */
public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    public static NetworkCallbackImpl instance;

    @Override
    public void onAvailable(Network network) {
        NetworkMonitor.checkNetworkState();
    }

    @Override
    public void onLost(Network network) {
        NetworkMonitor.checkNetworkState();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        NetworkMonitor.updateNetworkState();
    }
}
