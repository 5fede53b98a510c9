/*
 * A headless fragment asks for the permissions named in its "PermissionNames" argument as soon as
 * it is created. It reports each outcome to the callbacks and then removes itself. Callbacks of
 * type UnityPermissions.ModalWaitForPermissionResponse are called directly on the thread that
 * delivers the result. All other callbacks get runnables posted to the looper of the thread that
 * built the fragment.
 */
package com.unity3d.player.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.IPermissionRequestCallbacks;
import com.unity3d.player.UnityPermissions;

public class d
  extends Fragment
{
  private final Activity activity;
  private final IPermissionRequestCallbacks callbacks;
  private final Looper looper;
  
  public d(Activity activity, IPermissionRequestCallbacks callbacks)
  {
    this.callbacks = callbacks;
    this.activity = activity;
    // Captured at construction, so the fragment must be built on a thread with a looper; otherwise
    // this is null and no outcome is reported.
    this.looper = Looper.myLooper();
  }

  // Gives the posted runnables access to the callbacks.
  static IPermissionRequestCallbacks getCallbacks(d fragment)
  {
    return fragment.callbacks;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The arguments must already hold the "PermissionNames" array, and the same request code is
    // checked in onRequestPermissionsResult.
    requestPermissions(getArguments().getStringArray("PermissionNames"), 96489);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode == 96489) {
      // An empty permissions array is treated as a denial of every name in the original arguments.
      if (permissions.length == 0)
      {
        if ((this.callbacks != null) && (this.activity != null) && (this.looper != null))
        {
          permissions = getArguments().getStringArray("PermissionNames");
          if ((this.callbacks instanceof UnityPermissions.ModalWaitForPermissionResponse))
          {
            int index = 0;
            int length = permissions.length;
            while (index < length)
            {
              this.callbacks.onPermissionDenied(permissions[index]);
              index += 1;
            }
          }
          else
          {
            new Handler(this.looper).post(new PermissionsDeniedRunnable(this, permissions));
          }
        }
      }
      else
      {
        int index = 0;
        // Names and results are paired by index, stopping at the shorter array.
        while ((index < permissions.length) && (index < grantResults.length))
        {
          if ((this.callbacks != null) && (this.activity != null) && (this.looper != null)) {
            if ((this.callbacks instanceof UnityPermissions.ModalWaitForPermissionResponse))
            {
              this.callbacks.onPermissionGranted(permissions[index]);
            }
            else
            {
              String name = permissions[index];
              if (name == null) {
                name = "<null>";
              }
              // The runnable gets the grant result and whether a rationale should be shown, both
              // read now on this thread; a null name is replaced by "<null>" first.
              new Handler(this.looper).post(new PermissionResultRunnable(this, this.callbacks, name, grantResults[index], this.activity.shouldShowRequestPermissionRationale(name)));
            }
          }
          index += 1;
        }
      }
      // Runs after any result with the matching request code, so the fragment goes away after a
      // single response.
      FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
      transaction.remove(this);
      transaction.commit();
    }
  }
}
