package com.dalnetra.lib_image;

/**
 * 图片加载结果监听
 */
public interface IResult {
}
