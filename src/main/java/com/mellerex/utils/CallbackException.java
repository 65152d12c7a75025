/*
 * Unchecked wrapper that carries checked exceptions out of lambdas, such as the file reader built
 * by ComponentFactory.
 */
package com.mellerex.utils;

/**
 * 在回调中传出受检异常
 */
public class CallbackException extends RuntimeException {
    public CallbackException(Exception cause) {
        super(cause);
    }

    /**
     * @return 内部异常，若不是该类型则抛出本异常
     */
    public <E extends Exception> E getInnerException(Class<E> type) {
        // Lets a caller recover the expected checked type, for example
        // getInnerException(IOException.class); otherwise this wrapper is rethrown unchanged.
        if (type.isInstance(getCause()))
            return type.cast(getCause());
        throw this;
    }
}
