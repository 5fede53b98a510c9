package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPermissions. The engine blocks on a
 * ModalWaitForPermissionResponse until one answer arrives; here it only records that answer.
 */
public final class UnityPermissions {

    public static class ModalWaitForPermissionResponse implements IPermissionRequestCallbacks {
        public String answer;

        @Override
        public void onPermissionGranted(String permissionName) {
            answer = "granted " + permissionName;
        }

        @Override
        public void onPermissionDenied(String permissionName) {
            answer = "denied " + permissionName;
        }

        @Override
        public void onPermissionDeniedAndDontAskAgain(String permissionName) {
            answer = "denied and don't ask again " + permissionName;
        }
    }
}
