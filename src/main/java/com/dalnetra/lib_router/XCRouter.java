/*
 * Opens pages from URL strings. http and https links go to an ACTION_VIEW intent; every other
 * scheme goes to the Router library with the query parameters added to a copy of the caller's
 * extras. getRouteURL builds such a URL from its parts. encodeStr and decodeStr wrap UTF-8 URL
 * coding and return the input unchanged when coding throws a caught exception.
 */
package com.dalnetra.lib_router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.dalnetra.lib_util.util.Urls;
import com.sankuai.waimai.router.Router;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 路由：scheme://host/path?query 打开注册的页面，query 参数作为 intent extras；http(s) 链接交给浏览器
 */
public class XCRouter {
    private static final String TAG = "XCRouter";
    private static final XCRouter INSTANCE = new XCRouter();

    public static XCRouter getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug, String scheme, String host) {
        Router.init(context, scheme, host);
    }

    public void startUri(Context context, String url) {
        startUri(context, url, null);
    }

    public void startUri(Context context, String url, Bundle bundle) {
        startUri(context, url, bundle, 0);
    }

    public void startUri(Context context, String url, Bundle bundle, int flags) {
        // A null context or an empty url does nothing.
        if (context == null || TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(flags);
            // Starting an activity from a non-Activity context, such as the Application, requires
            // a new task.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // Copies the caller's bundle so that the query values are not written into it.
        Bundle extras = bundle == null ? new Bundle() : new Bundle(bundle);
        // Query values are handed on as they stand in the url: a page decodes what was encoded.
        Urls.injectEncodeParamsToBundle(extras, url, false);
        // A false result from Router.startUri is only logged, together with the url.
        if (!Router.startUri(context, uri, extras, flags)) {
            Log.w(TAG, "no route for " + url);
        }
    }

    public static String getRouteURL(String scheme, String host, String path, Map<String, String> params) {
        ArrayMap<String, String> query = new ArrayMap<>();
        // Null params give a URL with no query.
        if (params != null) query.putAll(params);
        return Urls.generateUrl(scheme, host, path, query, null);
    }

    public static String encodeStr(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback returns the raw string. A null
            // str throws NullPointerException, which is not caught.
            return str;
        }
    }

    public static String decodeStr(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }
}
