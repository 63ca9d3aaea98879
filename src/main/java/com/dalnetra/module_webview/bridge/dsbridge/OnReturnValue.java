package com.dalnetra.module_webview.bridge.dsbridge;

/**
 *  Return value callback
 *
 * @param <T> callback method return type 可能返回值是 String 也可能是数字
 */
public interface OnReturnValue<T> {
    /**
     *  Callback
     * @param retValue
     */
    void onValue(T retValue);
}
