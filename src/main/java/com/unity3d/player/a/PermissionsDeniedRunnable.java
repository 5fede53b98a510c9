package com.unity3d.player.a;

/**
 * Posted by d after an interrupted request: reports every requested name as denied.
 */
final class PermissionsDeniedRunnable
  implements Runnable
{
  private final d fragment;
  private final String[] names;

  PermissionsDeniedRunnable(d fragment, String[] names)
  {
    this.fragment = fragment;
    this.names = names;
  }

  @Override
  public final void run()
  {
    for (String name : this.names) {
      d.getCallbacks(this.fragment).onPermissionDenied(name);
    }
  }
}
