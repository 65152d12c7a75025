/*
 * Sums double values per key, creating a zero WritableDouble the first time a key is added.
 */
package com.mellerex.utils;

import com.mellerex.writable.WritableDouble;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 按键累加
 */
public class Accumulation<K> {
    private final Map<K, WritableDouble> values = new HashMap<>();

    public void add(K key, double value) {
        values.computeIfAbsent(key, k -> new WritableDouble()).add(value);
    }

    /**
     * A key that was never added reads as 0 and gets no entry.
     */
    public double get(K key) {
        WritableDouble value = values.get(key);
        return value == null ? 0 : value.get();
    }

    /**
     * Live view of the map, so changing an entry's WritableDouble changes the totals.
     */
    public Set<Map.Entry<K, WritableDouble>> entrySet() {
        return values.entrySet();
    }
}
