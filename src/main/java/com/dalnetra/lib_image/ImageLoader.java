/*
 * Entry point that returns a new ImageLoaderOptions.Builder bound to the given context; the load
 * is configured from that builder.
 */
package com.dalnetra.lib_image;

import android.content.Context;

/**
 * 图片加载入口：ImageLoader.with(context).source(url).target(view).build().show()
 */
public class ImageLoader {

    public static ImageLoaderOptions.Builder with(Context context) {
        return new ImageLoaderOptions.Builder(context);
    }
}
