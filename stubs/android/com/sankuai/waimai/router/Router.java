// Stand-in for the WMRouter runtime (not served): a small router written from this app's callers.
package com.sankuai.waimai.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.sankuai.waimai.router.service.ServiceLoader;

/**
 * Routes uris to the registered activities and hands out the registered services.
 */
public class Router {
    private static UriAnnotationHandler handler;

    /** Builds the route table from every registered IUriAnnotationInit. */
    public static void init(Context context, String defaultScheme, String defaultHost) {
        UriAnnotationHandler table = new UriAnnotationHandler(defaultScheme, defaultHost);
        for (IUriAnnotationInit init : ServiceLoader.getAll(IUriAnnotationInit.class)) {
            init.init(table);
        }
        handler = table;
    }

    /** Starts the activity of the uri; false when no route has its path. */
    public static boolean startUri(Context context, Uri uri, Bundle extras, int flags) {
        return handler.handle(context, uri, extras, flags);
    }

    public static <I> I getService(Class<I> clazz, String key) {
        return ServiceLoader.get(clazz, key);
    }
}
