package utils;

import com.google.gson.internal.ObjectConstructor;

public final class StringUtils {

    /**
     * Returns the registered instance creator as a constructor, or null when none is registered.
     */
    public static ObjectConstructor check(Object value) {
        return (ObjectConstructor) value;
    }
}
