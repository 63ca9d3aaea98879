/*
 * OkHttp interceptor that copies each request, sets every configured common header, adds a token
 * header read from SPUtils on each call, and proceeds with the rebuilt request.
 */
package com.dalnetra.lib_net.interceptor;

import android.text.TextUtils;

import com.dalnetra.lib_util.util.SPUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求加上公共 header 和登录后保存的会话 token
 */
public class BaseInterceptor implements Interceptor {
    private final Map<String, String> headers;

    public BaseInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any header of the same name already on the request, so these
            // values win.
            builder.header(header.getKey(), header.getValue());
        }
        // The token is read for each request, so a token saved after login applies to the next
        // call without rebuilding the client; an empty token adds nothing.
        String token = SPUtils.getData("token", "");
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return chain.proceed(builder.build());
    }
}
