/*
 * Creates an instance by calling the reflected allocateInstance on the held unsafe object, so no
 * constructor of c runs.
 */
package com.google.gson.internal;

import java.lang.reflect.Method;

/**
 * Allocates through sun.misc.Unsafe.allocateInstance.
 */
public final class UnsafeInstanceAllocator extends UnsafeAllocator {
    private final Object unsafe;
    private final Method allocateInstance;

    public UnsafeInstanceAllocator(Object unsafe, Method allocateInstance) {
        this.unsafe = unsafe;
        this.allocateInstance = allocateInstance;
    }

    @Override
    public <T> T newInstance(Class<T> c) throws Exception {
        // The method is invoked on the unsafe receiver, not on null as in the static allocators.
        return c.cast(allocateInstance.invoke(unsafe, c));
    }
}
