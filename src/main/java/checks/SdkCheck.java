/*
 * Defines the contract for a named check: isAvailable tests whether it can run for a Context,
 * execute runs it, and the public fields hold its label, error, detail and status.
 */
package checks;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;

public abstract class SdkCheck {
  public String label;
  public Throwable error;
  public String detail;
  /**
   * Starts at -1, so -1 means nothing has assigned a status yet.
   */
  public int status = -1;

  public abstract String getName();

  public abstract boolean isAvailable(Context context) throws PackageManager.NameNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

  public abstract void execute(Context context) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
