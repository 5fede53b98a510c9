package com.google.gson.internal;

/**
 * The last resort when no allocator can be had: it refuses.
 */
public final class UnsupportedAllocator extends UnsafeAllocator {

    @Override
    public <T> T newInstance(Class<T> c) {
        throw new UnsupportedOperationException("Cannot allocate " + c);
    }
}
