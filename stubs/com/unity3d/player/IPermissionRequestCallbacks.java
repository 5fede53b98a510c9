package com.unity3d.player;

/**
 * Stand-in for the Unity engine's permission callback interface, which the engine hands to the
 * permission fragment com.unity3d.player.a.d.
 */
public interface IPermissionRequestCallbacks {

    void onPermissionGranted(String permissionName);

    void onPermissionDenied(String permissionName);

    void onPermissionDeniedAndDontAskAgain(String permissionName);
}
