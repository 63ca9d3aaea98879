/*
 * A ViewModel that keeps one ObservableLiveData per string key.
 */
package com.dalnetra.lib_base.viewmodel;

import com.dalnetra.lib_base.http.ObservableLiveData;
import com.dalnetra.lib_live.BaseViewModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面的 ViewModel：每个请求键一个结果发布者
 */
public class XViewModel extends BaseViewModel {
    private final Map<String, ObservableLiveData> liveDataMap = new HashMap<>();

    /**
     * Creates the publisher the first time a key is asked for and returns that same instance on
     * every later call, so all lookups of one key share it for the ViewModel's life; a null key is
     * a valid HashMap key and gets its own entry.
     */
    public ObservableLiveData getOrCreateLiveData(String key) {
        ObservableLiveData liveData = liveDataMap.get(key);
        if (liveData == null) {
            liveData = new ObservableLiveData();
            liveDataMap.put(key, liveData);
        }
        return liveData;
    }
}
