package com.unity3d.player.a;

import android.content.pm.PackageManager;

import com.unity3d.player.IPermissionRequestCallbacks;

/**
 * Posted by d for one result. A denial without a rationale to show means the user chose not to be
 * asked again.
 */
final class PermissionResultRunnable
  implements Runnable
{
  private final d fragment;
  private final IPermissionRequestCallbacks callbacks;
  private final String name;
  private final int result;
  private final boolean showRationale;

  PermissionResultRunnable(d fragment, IPermissionRequestCallbacks callbacks, String name, int result, boolean showRationale)
  {
    this.fragment = fragment;
    this.callbacks = callbacks;
    this.name = name;
    this.result = result;
    this.showRationale = showRationale;
  }

  @Override
  public final void run()
  {
    if (this.result == PackageManager.PERMISSION_GRANTED) {
      this.callbacks.onPermissionGranted(this.name);
    } else if (this.showRationale) {
      this.callbacks.onPermissionDenied(this.name);
    } else {
      this.callbacks.onPermissionDeniedAndDontAskAgain(this.name);
    }
  }
}
