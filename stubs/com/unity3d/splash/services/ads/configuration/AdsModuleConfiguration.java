package com.unity3d.splash.services.ads.configuration;

import com.unity3d.splash.services.ads.AdService;

import app.ads.NetworkMonitor;

/**
 * Stand-in for the Unity Ads SDK's ads module configuration: when the init thread creates it, it
 * hands NetworkMonitor the ad service stand-in.
 */
public class AdsModuleConfiguration {

    public AdsModuleConfiguration() {
        NetworkMonitor.bridge = new AdService();
    }
}
