/*
 * Base for a network service. A subclass builds okHttpClient in client() from an XBuilder's
 * headers and supplies a Retrofit for a base URL. getApiService then creates an interface proxy
 * against the stored baseUrl or an explicit one.
 */
package com.dalnetra.lib_net;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 网络请求服务基类：一个 OkHttpClient，按 baseUrl 取 Retrofit 生成接口
 */
public abstract class BaseRequestServer {
    protected String baseUrl;
    protected OkHttpClient okHttpClient;

    protected abstract Retrofit getRetrofit(String baseUrl);

    /**
     * Builds the client with the builder's common headers.
     */
    public abstract void client(XBuilder builder);

    public OkHttpClient getHttpClient() {
        return okHttpClient;
    }

    public <T> T getApiService(Class<T> service) {
        // Uses the baseUrl field as the subclass set it.
        return getApiService(service, baseUrl);
    }

    public <T> T getApiService(Class<T> service, String baseUrl) {
        return getRetrofit(baseUrl).create(service);
    }

    public static class XBuilder {
        /**
         * Headers with the same name overwrite each other: addHeader("a","1") followed by
         * addHeader("a","2") leaves only "2".
         */
        private final Map<String, String> headers = new HashMap<>();

        public XBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Map<String, String> getHeaders() {
            // Returns the map itself, not a copy.
            return headers;
        }
    }
}
