/*
 * Contract for processing one object and then passing it to a callback.
 */
package com.mellerex.framework.pipeline;

import java.util.function.Consumer;

/**
 * 流水线：依次处理一个对象，处理完成后交给回调
 */
public interface Pipeline<T> {
    void process(T t, Consumer<T> callback);
}
