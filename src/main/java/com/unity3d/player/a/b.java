package com.unity3d.player.a;

/**
 * Posted by d after an interrupted request: reports every requested name as denied.
 */
final class b
  implements Runnable
{
  private final d fragment;
  private final String[] names;

  b(d paramFragment, String[] paramArrayOfString)
  {
    this.fragment = paramFragment;
    this.names = paramArrayOfString;
  }

  @Override
  public final void run()
  {
    for (String name : this.names) {
      d._$$Nest$fgeta(this.fragment).onPermissionDenied(name);
    }
  }
}
