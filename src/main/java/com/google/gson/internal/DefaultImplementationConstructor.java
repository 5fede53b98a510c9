/*
 * Creates an empty collection or map of one concrete class chosen by kind, for use where only an
 * interface type is known. Kinds 0 to 7 each map to one class, and any other kind gives a
 * ConcurrentSkipListMap.
 */
package com.google.gson.internal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The default collection or map for an interface type, chosen by kind.
 */
public final class DefaultImplementationConstructor implements ObjectConstructor {
    public final int kind;

    public DefaultImplementationConstructor(int kind) {
        this.kind = kind;
    }

    @Override
    public Object construct() {
        // kind is fixed in the constructor, so every call returns a new, empty instance of the
        // same class; for example, kind 3 always gives a LinkedTreeMap.
        switch (kind) {
            case 0:
                return new ConcurrentHashMap();
            case 1:
                return new TreeMap();
            case 2:
                // Keys that are not Strings.
                return new LinkedHashMap();
            case 3:
                // String keys.
                return new LinkedTreeMap();
            case 4:
                return new TreeSet();
            case 5:
                return new LinkedHashSet();
            case 6:
                return new ArrayDeque();
            case 7:
                return new ArrayList();
            default:
                return new ConcurrentSkipListMap();
        }
    }
}
