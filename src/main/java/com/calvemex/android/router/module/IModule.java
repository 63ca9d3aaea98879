/*
 * Lifecycle contract the loader drives: onInit in ascending priority, then onTerminate.
 */
package com.calvemex.android.router.module;

public interface IModule {

    void onInit();

    /**
     * 初始化顺序
     * 数字越小，越发排在前面
     */
    int getPriority();

    /**
     * 应用终止的时候调用
     */
    void onTerminate();
}
