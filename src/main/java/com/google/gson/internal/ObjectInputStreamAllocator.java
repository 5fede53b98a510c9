/*
 * Creates an instance through a reflected static newInstance method, passing the class and
 * Object.class, so that only Object's constructor runs.
 */
package com.google.gson.internal;

import java.lang.reflect.Method;

/**
 * Allocates through ObjectInputStream.newInstance, running only Object's constructor.
 */
public final class ObjectInputStreamAllocator extends UnsafeAllocator {
    private final Method newInstance;

    public ObjectInputStreamAllocator(Method newInstance) {
        this.newInstance = newInstance;
    }

    @Override
    public <T> T newInstance(Class<T> c) throws Exception {
        // The method is static, so the receiver is null. The cast throws ClassCastException if the
        // result is not a c.
        return c.cast(newInstance.invoke(null, c, Object.class));
    }
}
