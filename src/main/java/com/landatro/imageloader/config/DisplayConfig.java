/*
 * ImageLoader shows loadingResId on queueing and failedResId on failure.
 */
package com.landatro.imageloader.config;

/**
 * 显示到ImageView时的占位图：加载中和加载失败时显示的图片资源，0 为不显示
 */
public class DisplayConfig {

    public int loadingResId;
    public int failedResId;
}
