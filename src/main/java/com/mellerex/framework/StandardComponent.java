/*
 * Runtime-visible annotation that marks a class as a component and carries one required string
 * value.
 */
package com.mellerex.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个组件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StandardComponent {
    String value();
}
