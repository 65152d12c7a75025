/*
 * Mutable double that starts at 0 and changes only by adding to it.
 */
package com.mellerex.writable;

/**
 * 可修改的double
 */
public class WritableDouble {
    private double value;

    public double get() {
        return value;
    }

    public void add(double value) {
        this.value += value;
    }
}
