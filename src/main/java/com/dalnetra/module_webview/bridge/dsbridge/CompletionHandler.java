package com.dalnetra.module_webview.bridge.dsbridge;

/**
 * Completion Handler
 *
 * @param <T> callback method return type
 */
public interface CompletionHandler<T> {

    /**
     * callback with return value
     *
     * @param data
     */
    void complete(T data);

    /**
     * callback without return value
     */
    void complete();

    /**
     * set the data of the progress
     *
     * @param data
     */
    void setProgressData(T data);

    /**
     * implementation of CompletionHandler
     *
     * @param <T> return value type
     */
    abstract class HandlerAdapter<T> implements CompletionHandler<T> {
        @Override
        public void complete() {
        }

        @Override
        public void complete(T data) {
        }

        @Override
        public void setProgressData(T data) {
        }
    }
}
