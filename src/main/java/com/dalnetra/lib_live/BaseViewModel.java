/*
 * A ViewModel that also registers as a lifecycle observer and holds the page's LifecycleOwner,
 * which LiveActivity or LiveFragment inject right after creating it.
 */
package com.dalnetra.lib_live;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;

/**
 * ViewModel 基类：持有页面的 LifecycleOwner，网络请求据此绑定页面生命周期
 */
public class BaseViewModel extends ViewModel implements LifecycleObserver {
    private LifecycleOwner lifecycleOwner;

    public void injectLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    @Override
    protected void onCleared() {
        // getLifecycleOwner returns null after this, as it does before injection.
        lifecycleOwner = null;
        super.onCleared();
    }
}
