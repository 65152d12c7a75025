/*
 * Pipeline node base whose process calls go and discards its boolean result, so the object always
 * continues down the pipeline.
 */
package com.mellerex.framework.impl;

import com.mellerex.framework.pipeline.PipelineNode;

/**
 * 可以利用之前处理结果的流水线节点，无论是否处理，对象都继续向下传递
 */
public abstract class CacheableNodeWorker<T, C> implements PipelineNode<T, C> {
    @Override
    public void process(T t, C context) {
        go(t, context);
    }

    /**
     * @return 是否处理了该对象
     */
    protected abstract boolean go(T t, C context);

    /**
     * 只用之前学到的内容处理该对象
     * @return 是否处理了该对象
     */
    protected abstract boolean retry(T t, C context);
}
