/*
 * One shared helper that turns off Java access checks on a reflected field, method or constructor.
 */
package reflection;

import java.lang.reflect.AccessibleObject;

public final class ReflectionHelper {
    public static final ReflectionHelper INSTANCE = new ReflectionHelper();

    public void makeAccessible(AccessibleObject object) {
        object.setAccessible(true);
    }
}
