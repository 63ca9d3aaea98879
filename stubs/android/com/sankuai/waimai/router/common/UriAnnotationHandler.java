// Stand-in for the WMRouter runtime (not served): a small router written from this app's callers.
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table: scheme://host/path to the activity class name; an empty scheme or host stands
 * for the default ones.
 */
public class UriAnnotationHandler {
    private final String defaultScheme;
    private final String defaultHost;
    private final Map<String, String> targets = new HashMap<>();

    public UriAnnotationHandler(String defaultScheme, String defaultHost) {
        this.defaultScheme = defaultScheme;
        this.defaultHost = defaultHost;
    }

    public void register(String scheme, String host, String path, Object handler, boolean exported) {
        targets.put(key(scheme, host, path), (String) handler);
    }

    /**
     * Starts the activity registered for the uri, with the extras and flags; false when none is.
     */
    public boolean handle(Context context, Uri uri, Bundle extras, int flags) {
        String target = targets.get(key(uri.getScheme(), uri.getHost(), uri.getPath()));
        if (target == null) {
            return false;
        }
        Intent intent = new Intent().setClassName(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private String key(String scheme, String host, String path) {
        return (TextUtils.isEmpty(scheme) ? defaultScheme : scheme) + "://"
                + (TextUtils.isEmpty(host) ? defaultHost : host) + path;
    }
}
