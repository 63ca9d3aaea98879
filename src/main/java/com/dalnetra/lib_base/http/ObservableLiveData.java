/*
 * Holds the latest ObservableResult as a MutableLiveData and keeps one ObservableCall.Callback
 * beside it, stored and read through its setter and getter; setValue passes straight to the
 * parent.
 */
package com.dalnetra.lib_base.http;

import androidx.lifecycle.MutableLiveData;

/**
 * 请求结果的发布者，带着结果交给的回调
 */
public class ObservableLiveData extends MutableLiveData<ObservableResult> {
    private ObservableCall.Callback callback;

    public void setCallback(ObservableCall.Callback callback) {
        this.callback = callback;
    }

    public ObservableCall.Callback getCallback() {
        return callback;
    }

    @Override
    public void setValue(ObservableResult value) {
        super.setValue(value);
    }
}
