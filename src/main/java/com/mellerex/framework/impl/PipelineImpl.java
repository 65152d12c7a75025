/*
 * Runs each object through a fixed list of nodes with a fresh context per object, then passes the
 * object to the callback.
 */
package com.mellerex.framework.impl;

import com.mellerex.framework.pipeline.Pipeline;
import com.mellerex.framework.pipeline.PipelineNode;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 流水线：每个对象一个上下文，依次经过每个节点，最后交给回调
 */
public class PipelineImpl<T, C> implements Pipeline<T> {
    /**
     * Called once per process call, so state a node stores in the context does not carry over
     * between objects.
     */
    private final Supplier<C> contexts;
    private final List<PipelineNode<? super T, ? super C>> nodes;

    public PipelineImpl(Supplier<C> contexts, List<PipelineNode<? super T, ? super C>> nodes) {
        this.contexts = contexts;
        this.nodes = nodes;
    }

    @Override
    public void process(T t, Consumer<T> callback) {
        C context = contexts.get();
        // Nodes run in list order and share one context instance; if a node throws, the remaining
        // nodes and the callback are skipped.
        for (PipelineNode<? super T, ? super C> node : nodes)
            node.process(t, context);
        callback.accept(t);
    }
}
