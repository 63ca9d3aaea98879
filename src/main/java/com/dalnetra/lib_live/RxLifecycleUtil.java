/*
 * Wraps AutoDispose: an RxJava stream converted with as(bindLifecycle(owner, event)) is disposed
 * when the owner's lifecycle reaches the given event.
 */
package com.dalnetra.lib_live;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * 订阅随页面生命周期解除
 */
public class RxLifecycleUtil {

    /**
     * Disposes the subscription when the owner reaches the event.
     */
    public static <T> AutoDisposeConverter<T> bindLifecycle(LifecycleOwner owner, Lifecycle.Event event) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, event));
    }
}
