/*
 * Runtime-visible field annotation that ComponentFactory reads to get the map key, a fallback text
 * and whether a value must be present.
 */
package com.mellerex.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记组件的一个属性，由ComponentFactory设置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StandardProperty {
    String name();

    String description();

    /**
     * An empty string means no default; the field is then left untouched unless the property is
     * required.
     */
    String defaultValue() default "";

    boolean required() default false;
}
