package com.unity3d.splash.services.ads;

import com.sdk.api.internal.Bridge;

import org.json.JSONObject;

import sdk.LoadCallback;

/**
 * Stand-in for the Unity Ads service (its web app and ad servers are not rebuilt): it answers
 * each "loadAd" from the request data it is given, loaded for a named placement and failed for an
 * empty one.
 */
public class AdService implements Bridge {

    @Override
    public void apply(Object[] args) {
        if (!"loadAd".equals(args[0])) {
            throw new IllegalArgumentException("Unknown ad service method " + args[0]);
        }
        Object[] params = (Object[]) args[1];
        String placement = ((JSONObject) params[0]).optString("placementName");
        ((LoadCallback) params[1]).invoke(placement, placement.isEmpty() ? "No placement given" : null);
    }
}
