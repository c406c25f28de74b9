/*
 * Stores, fetches and drops bitmaps for each ImageRequest; ImageCache keys them by the request's
 * cacheKey.
 */
package com.landatro.imageloader.cache;

import android.graphics.Bitmap;

import com.landatro.imageloader.request.ImageRequest;

/**
 * 按请求的缓存键存取图片
 */
public interface BitmapCache {

    Bitmap get(ImageRequest request);

    void put(ImageRequest request, Bitmap bitmap);

    void remove(ImageRequest request);
}
