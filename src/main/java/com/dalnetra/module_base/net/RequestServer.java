/*
 * Configures the HTTP stack through a lazily created singleton. It picks its base URL from the
 * "environment" value in SPUtils and builds an OkHttpClient with a disk cache, a cache interceptor
 * and a header interceptor. It keeps one Retrofit per base URL, each built with that client, a
 * FastJson converter and the wrapper call adapter, so service calls come back as
 * ModulesObservableCall objects carrying the shared error listener.
 */
package com.dalnetra.module_base.net;

import android.util.ArrayMap;
import android.util.Log;

import com.dalnetra.lib_net.BaseRequestServer;
import com.dalnetra.lib_net.FastJsonConvertFactory;
import com.dalnetra.lib_net.interceptor.BaseInterceptor;
import com.dalnetra.lib_net.interceptor.CacheInterceptor;
import com.dalnetra.lib_util.config.ENV;
import com.dalnetra.lib_util.util.SPUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RequestServer extends BaseRequestServer {

    /**
     * Keyed by base URL; the capacity of 3 is only an initial size, and the map grows when more
     * URLs are added.
     */
    private Map<String, Retrofit> retrofitMap = new ArrayMap<>(3);

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches ServerInstance, and
     * class initialization guarantees this happens once.
     */
    private static class ServerInstance {
        private static final RequestServer INSTANCE = new RequestServer();
    }

    private RequestServer() {
        super();
        //根据环境设置baseUrl
        baseUrl = getBaseUrl();
    }


    /**
     * A missing value defaults to "release". Only "daily", "gray" and "dev" choose their own
     * hosts, and every other string falls through to the release host; for example, "test" yields
     * the release host.
     */
    public static String getBaseUrl() {
        String environment = SPUtils.getData("environment", "release");
        String baseUrl;
        switch (environment) {
            case "daily":
                baseUrl = UrlConfig.dailyHost;
                break;
            case "gray":
                baseUrl = UrlConfig.grayHost;
                break;
            case "dev":
                baseUrl = UrlConfig.devHost;
                break;
            default:
                baseUrl = UrlConfig.releaseHost;
                break;
        }

        return baseUrl;
    }


    public static RequestServer getInstance() {
        return ServerInstance.INSTANCE;
    }


    private Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient())
                .addConverterFactory(new FastJsonConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactoryWrapper.create())
                .build();
    }

    @Override
    protected Retrofit getRetrofit(String baseUrl) {
        // The first call for a given URL builds a Retrofit and stores it, and later calls for that
        // URL return the stored instance.
        Retrofit retrofit = retrofitMap.get(baseUrl);
        if (retrofit == null) {
            retrofit = createRetrofit(baseUrl);
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit;
    }


    @Override
    public void client(XBuilder builder) {
        File httpCacheFile = new File(ENV.application.getCacheDir(), "net");
        // 10 * 1024 * 1024 bytes caps the "net" directory under the app cache dir at 10 MiB.
        Cache cache = new Cache(httpCacheFile, 10 * 1024 * 1024);
        OkHttpClient.Builder okBuild = new OkHttpClient.Builder();
        okBuild.cache(cache)
                .addNetworkInterceptor(new CacheInterceptor());
        // CacheInterceptor is a network interceptor, so it runs only on real network exchanges.
        // BaseInterceptor is an application interceptor, so it runs once per call, including calls
        // served from the cache.
        okBuild.addInterceptor(new BaseInterceptor(builder.getHeaders()));
        /*拦截器*/
        if (ENV.debug) {
            // Body-level logging is added in debug builds only. Because it is added after
            // BaseInterceptor, the logged requests include any changes BaseInterceptor made.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okBuild.addInterceptor(interceptor);
        }
        // Only the connect timeout is set here, so read and write timeouts keep OkHttp's defaults.
        okBuild.connectTimeout(20, TimeUnit.SECONDS);
        okHttpClient = okBuild.build();
    }

    static class HttpLogger implements HttpLoggingInterceptor.Logger {

        @Override
        public void log(String s) {
            Log.d("HttpLogInfo", s);
        }
    }
}
