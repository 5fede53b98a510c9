package com.unity3d.player.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.IPermissionRequestCallbacks;
import com.unity3d.player.UnityPermissions;

/**
 * One-shot fragment that requests the names under "PermissionNames" in its arguments, reports each
 * result, and then removes itself.
 */
public class d
  extends Fragment
{
  private final Activity activity;
  private final IPermissionRequestCallbacks callbacks;
  private final Looper looper;
  
  public d(Activity paramActivity, IPermissionRequestCallbacks paramIPermissionRequestCallbacks)
  {
    this.callbacks = paramIPermissionRequestCallbacks;
    this.activity = paramActivity;
    // Captures the creating thread's looper so that non-modal callbacks are posted back to that
    // thread.
    this.looper = Looper.myLooper();
  }

  // Gives the posted runnables access to the callbacks.
  static IPermissionRequestCallbacks _$$Nest$fgeta(d paramFragment)
  {
    return paramFragment.callbacks;
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The request code must match the one checked in onRequestPermissionsResult, or the result is
    // ignored.
    requestPermissions(getArguments().getStringArray("PermissionNames"), 96489);
  }
  
  @Override
  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    if (paramInt == 96489) {
      // Empty result arrays mean the request was interrupted. The names are re-read from the
      // arguments because the result gives none.
      if (paramArrayOfString.length == 0)
      {
        if ((this.callbacks != null) && (this.activity != null) && (this.looper != null))
        {
          paramArrayOfString = getArguments().getStringArray("PermissionNames");
          // Modal callbacks are called directly on this thread instead of being posted.
          if ((this.callbacks instanceof UnityPermissions.ModalWaitForPermissionResponse))
          {
            paramInt = 0;
            int length = paramArrayOfString.length;
            while (paramInt < length)
            {
              this.callbacks.onPermissionDenied(paramArrayOfString[paramInt]);
              paramInt += 1;
            }
          }
          else
          {
            new Handler(this.looper).post(new b(this, paramArrayOfString));
          }
        }
      }
      else
      {
        paramInt = 0;
        // Bounded by both arrays so that unequal lengths cannot index past either one.
        while ((paramInt < paramArrayOfString.length) && (paramInt < paramArrayOfInt.length))
        {
          int i = paramArrayOfInt[paramInt];
          if ((this.callbacks != null) && (this.activity != null) && (this.looper != null)) {
            if ((this.callbacks instanceof UnityPermissions.ModalWaitForPermissionResponse))
            {
              this.callbacks.onPermissionGranted(paramArrayOfString[paramInt]);
            }
            else
            {
              String str2 = paramArrayOfString[paramInt];
              String str1 = str2;
              // A null name is replaced before it is posted and before the rationale check.
              if (str2 == null) {
                str1 = "<null>";
              }
              new Handler(this.looper).post(new c(this, this.callbacks, str1, paramArrayOfInt[paramInt], this.activity.shouldShowRequestPermissionRationale(str1)));
            }
          }
          paramInt += 1;
        }
      }
      // Removal happens for every result with this request code, so the fragment never handles a
      // second result.
      FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
      transaction.remove(this);
      transaction.commit();
    }
  }
}
