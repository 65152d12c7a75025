/*
 * Checks that CharacterMap folds full-width characters, drops invisible ones, and collapses and
 * trims whitespace.
 */
package com.mellerex.nlp.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterMapTest {
    @Test
    public void normalize() {
        assertEquals("12.5% of total", new CharacterMap().normalize("  １２．５％\u200B  of\u3000 to\u00ADtal "));
    }
}
