/*
 * Builds a component by reflection: it creates the instance with its no-argument constructor,
 * fills each field marked StandardProperty from a map keyed by property name, then calls each
 * method marked OnEnable. Fields and methods are scanned from the given class up through every
 * superclass. All fields are set before any enable method runs, so enable methods can rely on
 * configured values. String values pass through convert, which can turn list text into a set or
 * float array, and a path into a Consumer that opens that file. Checked IOExceptions thrown by
 * enable methods reach the caller unwrapped.
 */
package com.mellerex.framework;

import com.mellerex.utils.CallbackException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * 创建组件：按@StandardProperty设置属性，然后调用@OnEnable方法
 */
public class ComponentFactory {

    /**
     * Map values that are not strings are assigned unchanged, so their type must already fit the
     * field.
     */
    public static <T> T create(Class<T> type, Map<String, Object> properties) throws IOException {
        try {
            T component = type.getDeclaredConstructor().newInstance();
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    StandardProperty property = field.getAnnotation(StandardProperty.class);
                    if (property == null)
                        continue;
                    Object value = properties.get(property.name());
                    // An empty defaultValue counts as no default, so a required property fails
                    // only when neither the map nor the annotation supplies a value.
                    if (value == null && !property.defaultValue().isEmpty())
                        value = property.defaultValue();
                    if (value == null) {
                        if (property.required())
                            throw new IllegalArgumentException("property required: " + property.name());
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(component, value instanceof String ? convert((String) value, field.getType()) : value);
                }
            }
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(OnEnable.class)) {
                        method.setAccessible(true);
                        method.invoke(component);
                    }
                }
            }
            return component;
        } catch (InvocationTargetException e) {
            // Unwraps exceptions thrown inside an OnEnable method: IOException and runtime
            // exceptions are rethrown as they are, and anything else becomes
            // IllegalStateException.
            if (e.getCause() instanceof IOException)
                throw (IOException) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can not create " + type.getName(), e);
        }
    }

    /**
     * 将属性文本转换为字段的类型
     */
    private static Object convert(String value, Class<?> type) {
        // Numbers and booleans are trimmed before parsing; parseBoolean gives false for any text
        // other than true in any case. Field types not listed here get the raw string.
        if (type == int.class)
            return Integer.parseInt(value.trim());
        if (type == float.class)
            return Float.parseFloat(value.trim());
        if (type == double.class)
            return Double.parseDouble(value.trim());
        if (type == boolean.class)
            return Boolean.parseBoolean(value.trim());
        if (type == Set.class)
            return new HashSet<>(Arrays.asList(items(value)));
        // "[0, 0.2]" becomes {0.0f, 0.2f} after items strips the brackets and splits on commas.
        if (type == float[].class) {
            String[] items = items(value);
            float[] array = new float[items.length];
            for (int i = 0; i < items.length; i++)
                array[i] = Float.parseFloat(items[i]);
            return array;
        }
        if (type == Consumer.class)
            return fileReader(value);
        return value;
    }

    /**
     * 拆分形如['a','b']或[0, 0.2]的列表
     */
    private static String[] items(String list) {
        // Removes one leading [ and one trailing ], splits on commas, then trims each item and
        // removes one quote at each end, so "['a', 'b']" gives a and b.
        String[] items = list.trim().replaceAll("^\\[|\\]$", "").split(",");
        for (int i = 0; i < items.length; i++)
            items[i] = items[i].trim().replaceAll("^'|'$", "");
        return items;
    }

    /**
     * 打开文件，交给读取者，然后关闭
     */
    private static Consumer<Consumer<InputStream>> fileReader(String path) {
        // The file is opened again on every call and closed after the reader returns; an
        // IOException from opening or closing escapes as a CallbackException.
        return reader -> {
            try (InputStream in = new FileInputStream(path)) {
                reader.accept(in);
            } catch (IOException e) {
                throw new CallbackException(e);
            }
        };
    }
}
