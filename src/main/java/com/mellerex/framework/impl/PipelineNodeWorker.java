/*
 * Pipeline node base that forwards process to the subclass's go method.
 */
package com.mellerex.framework.impl;

import com.mellerex.framework.pipeline.PipelineNode;

/**
 * 流水线节点的处理者
 */
public abstract class PipelineNodeWorker<T, C> implements PipelineNode<T, C> {
    @Override
    public void process(T t, C context) {
        go(t, context);
    }

    protected abstract void go(T t, C context);
}
