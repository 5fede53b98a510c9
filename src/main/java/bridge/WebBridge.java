package bridge;

import android.webkit.JavascriptInterface;

import log.Logger;

/**
 * The ads web layer's JavaScript entry. The web app that calls it is not part of this program, so
 * each call is only logged.
 */
public class WebBridge {

    @JavascriptInterface
    public void handleInvocation(String data) {
        Logger.debug("Unity Ads web invocation: " + data);
    }

    @JavascriptInterface
    public void handleCallback(String callbackId, String callbackStatus, String data) {
        Logger.debug("Unity Ads web callback " + callbackId + " " + callbackStatus + ": " + data);
    }
}
