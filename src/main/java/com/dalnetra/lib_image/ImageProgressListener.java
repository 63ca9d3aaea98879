package com.dalnetra.lib_image;

/**
 * 图片加载进度监听
 */
public interface ImageProgressListener {
}
