/*
 * Checks that ComponentFactory refuses to build QaManagerImpl without its required property,
 * failing with IllegalArgumentException.
 */
package com.mellerex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.mellerex.kg.qa.extract.QaManagerImpl;

import java.util.Map;

import org.junit.Test;

public class ComponentFactoryTest {
    @Test
    public void requiredPropertyMissing() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ComponentFactory.create(QaManagerImpl.class, Map.of()));
        // The message names the missing key, the same key QaManagerImplTest uses to pass in the
        // pipeline.
        assertEquals("property required: extraction pipeline", e.getMessage());
    }
}
