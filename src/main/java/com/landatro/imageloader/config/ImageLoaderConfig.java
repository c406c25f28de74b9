/*
 * Mutable settings that ImageLoader reads through init.
 */
package com.landatro.imageloader.config;

import com.landatro.imageloader.cache.ImageCache;
import com.landatro.imageloader.policy.DefaultLoadPolicy;
import com.landatro.imageloader.policy.LoadPolicy;

/**
 * ImageLoader的配置：缓存、加载顺序策略和加载线程数
 */
public class ImageLoaderConfig {

    /**
     * Has no default and stays null until setCache; ImageLoader.load reads it for every request.
     */
    public ImageCache cache;
    public LoadPolicy loadPolicy = new DefaultLoadPolicy();
    /**
     * For example, 4 cores give 5 threads. ImageLoader.start reads this value, so a change takes
     * effect at the next start.
     */
    public int threadCount = Runtime.getRuntime().availableProcessors() + 1;

    public void setCache(ImageCache cache) {
        this.cache = cache;
    }

    public void setLoadPolicy(LoadPolicy loadPolicy) {
        this.loadPolicy = loadPolicy;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }
}
