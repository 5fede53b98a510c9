package com.unity3d.splash.services.core.configuration;

/**
 * Stand-in for the Unity Ads SDK's core module configuration, which the init thread creates. The
 * SDK's core module is not rebuilt.
 */
public class CoreModuleConfiguration {
}
