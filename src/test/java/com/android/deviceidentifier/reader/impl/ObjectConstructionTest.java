/*
 * Exercises how ServiceConnectionHandler picks a way to create an instance for a Gson TypeToken.
 * The tests show the order it tries: first a creator registered for the raw class, then the
 * class's own no-argument constructor even when private, then a default implementation for
 * collection and map interfaces, and last an allocation that runs no constructor. Each case goes
 * through build, which makes a fresh handler, asks it for a constructor and calls construct once.
 */
package com.android.deviceidentifier.reader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

public class ObjectConstructionTest {
    /**
     * Its field is set only when its private no-argument constructor really runs.
     */
    static class Hidden {
        final String made;

        private Hidden() {
            made = "by its constructor";
        }
    }

    /**
     * It has no no-argument constructor, and its field initializer runs only inside a constructor,
     * so a null field proves that none ran.
     */
    static class NoDefault {
        String made = "by its constructor";

        NoDefault(int ignored) {
        }
    }

    /**
     * The creators map is keyed by raw class and holds the ObjectConstructor for that class; the
     * one-argument overload registers nothing.
     */
    private static Object build(Map creators, TypeToken<?> type) {
        return new ServiceConnectionHandler(creators).constructorFor(type).construct();
    }

    private static Object build(TypeToken<?> type) {
        return build(Collections.emptyMap(), type);
    }

    @Test
    public void aRegisteredCreatorComesFirst() {
        ObjectConstructor creator = () -> "registered";
        // The registered creator returns a String, not a Hidden, so its result comes back as is
        // and Hidden's constructor is never run.
        assertEquals("registered", build(Map.of(Hidden.class, creator), TypeToken.get(Hidden.class)));
    }

    @Test
    public void aPrivateNoArgConstructorIsRun() {
        assertEquals("by its constructor", ((Hidden) build(TypeToken.get(Hidden.class))).made);
    }

    @Test
    public void collectionAndMapInterfacesGetTheirDefaults() {
        assertEquals(TreeSet.class, build(new TypeToken<SortedSet<String>>() {}).getClass());
        assertEquals(LinkedHashSet.class, build(new TypeToken<Set<String>>() {}).getClass());
        assertEquals(ArrayDeque.class, build(new TypeToken<Queue<String>>() {}).getClass());
        assertEquals(ArrayList.class, build(new TypeToken<List<String>>() {}).getClass());
        assertEquals(ConcurrentSkipListMap.class, build(new TypeToken<ConcurrentNavigableMap<String, String>>() {}).getClass());
        assertEquals(ConcurrentHashMap.class, build(new TypeToken<ConcurrentMap<String, String>>() {}).getClass());
        assertEquals(TreeMap.class, build(new TypeToken<SortedMap<String, String>>() {}).getClass());
        // Only a map keyed by String gets Gson's LinkedTreeMap; any other key type, here Integer,
        // gets a LinkedHashMap.
        assertEquals(LinkedHashMap.class, build(new TypeToken<Map<Integer, String>>() {}).getClass());
        assertEquals(LinkedTreeMap.class, build(new TypeToken<Map<String, String>>() {}).getClass());
    }

    @Test
    public void anEnumSetIsEmptyOfItsElementType() {
        // An EnumSet cannot be made without its element type, so TimeUnit must be taken from the
        // type argument.
        EnumSet<TimeUnit> units = (EnumSet<TimeUnit>) build(new TypeToken<EnumSet<TimeUnit>>() {});
        assertTrue(units.isEmpty());
        // EnumSet.add rejects elements of another enum type, so this add proves that the set holds
        // TimeUnit values.
        units.add(TimeUnit.SECONDS);
    }

    @Test
    public void aClassWithoutANoArgConstructorIsAllocatedWithoutRunningOne() {
        Object made = build(TypeToken.get(NoDefault.class));
        assertSame(NoDefault.class, made.getClass());
        // The field is null rather than the initializer's value, so the object was allocated
        // without any constructor or field initializer running.
        assertEquals(null, ((NoDefault) made).made);
    }
}
