/*
 * Mutable int that starts at 0.
 */
package com.mellerex.writable;

/**
 * 可修改的int
 */
public class WritableInteger {
    private int value;

    public int get() {
        return value;
    }

    /**
     * @return 增加前的值
     */
    public int increase() {
        // Post-increment, so the first call returns 0 and leaves the value at 1.
        return value++;
    }
}
