/*
 * Tracks device connectivity while listeners are present and forwards ad load requests to
 * `bridge`. `updateNetworkCallback` registers a platform network callback when the listener set
 * becomes non-empty, and unregisters it when the set is null or empty. Before registering, it
 * takes a snapshot through `checkNetworkState`. `callbackRegistered` keeps each of these
 * transitions from running twice. `checkNetworkState` and `updateNetworkState` share
 * `connectionState`, `wifiConnected` and `networkType`; the second does nothing until the first
 * has recorded a connection. Both load methods pack a command name and its parameters into a
 * two-element array for `bridge`, which must be set first.
 */
package app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.telephony.TelephonyManager
import environment.ContextHolder
import callback.ConnectionCallback
import com.sdk.api.internal.Bridge
import log.Logger
import maps.DefaultValueMap
import network.NetworkCallbackImpl
import result.Failure
import sdk.AdRequest
import sdk.LoadCallback
import sdk.LoadListener
import java.io.BufferedReader
import java.io.IOException
import java.util.HashSet
import java.util.LinkedHashMap

object NetworkMonitor {
    @JvmField
    var initialized = false

    @JvmField
    var bridge: Bridge? = null

    /**
     * Starts at -1 and stays there until `checkNetworkState` finds a connectivity service; after
     * that it is 0 when there is no connected active network and 1 when there is.
     */
    @JvmField
    var connectionState = -1

    @JvmField
    var listeners: HashSet<Any>? = null

    @JvmField
    var callbackRegistered = false

    /**
     * Starts at -1. `checkNetworkState` writes it only when the active network is not Wi-Fi, so it
     * can hold an older mobile type while on Wi-Fi.
     */
    @JvmField
    var networkType = -1

    @JvmField
    var wifiConnected = false

    @JvmField
    var enabled = true

    // Registers the network callback while listeners exist and unregisters it once none are left.
    @JvmStatic
    fun updateNetworkCallback() {
        // Reading the field once lets the null check and the emptiness check see the same set.
        val ls = listeners
        if (ls == null || ls.isEmpty()) {
            if (callbackRegistered) {
                callbackRegistered = false
                // Clearing the instance after unregistering makes the next registration build a
                // new callback.
                if (NetworkCallbackImpl.instance != null) {
                    val service = ContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    (service as ConnectivityManager).unregisterNetworkCallback(NetworkCallbackImpl.instance)
                    NetworkCallbackImpl.instance = null
                }
            }
        } else if (!callbackRegistered) {
            callbackRegistered = true
            // Taking the snapshot first gives `updateNetworkState` a baseline; if
            // `connectionState` stayed at -1, every update would return early.
            checkNetworkState()
            if (NetworkCallbackImpl.instance == null) {
                val networkCallbackImpl = NetworkCallbackImpl()
                NetworkCallbackImpl.instance = networkCallbackImpl
                val service = ContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE)
                val connectivityManager: ConnectivityManager = service as ConnectivityManager
                val networkRequest = NetworkRequest.Builder().build()
                connectivityManager.registerNetworkCallback(networkRequest, NetworkCallbackImpl.instance)
            }
        }
    }

    @JvmStatic
    fun checkNetworkState() {
        val service = ContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE)
        val connectivityManager = service as ConnectivityManager?
        if (connectivityManager == null) {
            return
        }
        val networkInfo = connectivityManager.activeNetworkInfo
        // When disconnected, `wifiConnected` and `networkType` keep their earlier values.
        if (networkInfo == null || !networkInfo.isConnected) {
            connectionState = 0
            return
        }
        connectionState = 1
        var wifi = false
        if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            wifi = true
        }
        wifiConnected = wifi
        if (!wifi) {
            val telephonyService = ContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE)
            networkType = (telephonyService as TelephonyManager).networkType
            return
        }
    }

    // Stores and logs a change of the connection kind or of the mobile network type.
    @JvmStatic
    fun updateNetworkState() {
        var wifi = true
        if (this.connectionState != 1) {
            return
        }
        val service = ContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE)
        val activeNetworkInfo = (service as ConnectivityManager).activeNetworkInfo
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
            return
        }
        if (activeNetworkInfo.type != ConnectivityManager.TYPE_WIFI) {
            wifi = false
        }
        val telephonyService = ContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE)
        val currentType = (telephonyService as TelephonyManager).networkType
        val wasWifi = this.wifiConnected
        // Returns early when the connection kind is unchanged and either the device is on Wi-Fi or
        // the mobile type is the same. Example: mobile type 13 to mobile type 13 returns, mobile
        // 13 to mobile 3 is stored, and Wi-Fi to mobile is stored. Unlike `checkNetworkState`,
        // this path also stores the telephony type while on Wi-Fi.
        if (wifi == wasWifi && (currentType == this.networkType || wasWifi)) {
            return
        }
        this.wifiConnected = wifi
        this.networkType = currentType
        Logger.debug("Unity Ads connectivity change: network change")
    }

    @JvmStatic
    fun createStackTraceElement(name: String, exception: Exception): StackTraceElement {
        // Builds the frame from the exception's top stack frame, so an exception with an empty
        // stack trace throws here.
        val element = exception.stackTrace[0]
        return StackTraceElement("_COROUTINE.".plus(name), "_", element.fileName, element.lineNumber)
    }

    @JvmStatic
    fun loadAdForPlacement(placementName: String, listener: LoadListener) {
        // The layout passed to the bridge is [command name, [request data, callback]].
        val args = arrayOfNulls<Any>(2)
        args[0] = "loadAd"
        val params = arrayOfNulls<Any>(2)
        val request = ConnectionCallback(12)
        request.put("adType", 0)
        request.put("placementName", placementName)
        // The listener is wrapped twice before the bridge receives it.
        val listenerCallback = ConnectionCallback(listener, 6)
        val callback = LoadCallback(listenerCallback, 1)
        params[0] = request.data
        params[1] = callback
        args[1] = params
        // Throws `NullPointerException` if `bridge` has not been assigned.
        bridge!!.apply(args)
    }

    @JvmStatic
    fun loadAdWithRequest(request: AdRequest, connectionCallback: ConnectionCallback) {
        val args = arrayOfNulls<Any>(2)
        args[0] = "loadAd"
        val params = arrayOfNulls<Any>(2)
        val callback = LoadCallback(connectionCallback, 1)
        // Uses the same layout as `loadAdForPlacement`, but the request supplies its own parameter
        // data.
        params[0] = request.parameters.data
        params[1] = callback
        args[1] = params
        bridge!!.apply(args)
    }

    // Closes the reader; a failure while closing is added as suppressed to the given cause.
    @JvmStatic
    @Throws(IOException::class)
    fun closeReaderFinally(reader: BufferedReader, cause: Throwable?) {
        // With no pending cause, a close failure propagates to the caller; with a pending cause,
        // the close failure is attached to it instead, so the original error is the one that
        // survives.
        if (cause == null) {
            reader.close()
        } else {
            try {
                reader.close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }

    @JvmStatic
    fun createFailure(exception: Throwable): Failure {
        return Failure(exception)
    }

    @JvmStatic
    fun throwIfFailed(value: Any?) {
        // Any value that is not a `Failure`, including null, passes without effect.
        if (value is Failure) {
            throw value.exception
        }
    }

    @JvmStatic
    fun withDefault(map: LinkedHashMap<*, *>, defaultValue: (Any?) -> Any?): Map<*, *> {
        return DefaultValueMap(map, defaultValue)
    }
}
