/*
 * Creates an instance through a reflected static newInstance method that takes the class and a
 * constructor id, both fixed at construction.
 */
package com.google.gson.internal;

import java.lang.reflect.Method;

/**
 * Allocates through ObjectStreamClass.newInstance with the constructor id of Object.
 */
public final class ObjectStreamClassAllocator extends UnsafeAllocator {
    private final int constructorId;
    private final Method newInstance;

    public ObjectStreamClassAllocator(int constructorId, Method newInstance) {
        this.constructorId = constructorId;
        this.newInstance = newInstance;
    }

    @Override
    public <T> T newInstance(Class<T> c) throws Exception {
        // The same stored id goes with every call. The cast throws ClassCastException if the
        // result is not a c.
        return c.cast(newInstance.invoke(null, c, constructorId));
    }
}
