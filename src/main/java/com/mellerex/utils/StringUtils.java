/*
 * Treats a null string and a zero-length string alike as empty.
 */
package com.mellerex.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
