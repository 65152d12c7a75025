/*
 * Contract for one pipeline step that acts on an object with a shared context.
 */
package com.mellerex.framework.pipeline;

/**
 * 流水线上的一个节点
 */
public interface PipelineNode<T, C> {
    void process(T t, C context);
}
