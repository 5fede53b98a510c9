/*
 * Builds an instance of rawType through allocator without running its constructors. rawType, type
 * and allocator are public fields that must be set before construct is called.
 */
package construct;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;

import java.lang.reflect.Type;

/**
 * Creates rawType without running its constructors.
 */
public final class UnsafeConstructor implements ObjectConstructor {
    public Class rawType;
    public Type type;
    public UnsafeAllocator allocator;

    @Override
    public Object construct() {
        try {
            return allocator.newInstance(rawType);
        } catch (Exception e) {
            // Any failure of the allocator, checked or unchecked, is wrapped in a RuntimeException
            // that names type and keeps the cause.
            throw new RuntimeException("Unable to create an instance of " + type
                    + ". Registering an InstanceCreator for this type may fix this problem.", e);
        }
    }
}
