package com.sdk.api.internal;

/**
 * The ad service's entry: args is the method name, then its parameters.
 */
public interface Bridge {
    void apply(Object[] args);
}
