/*
 * Ordering of queued requests; DefaultLoadPolicy orders them by serial number.
 */
package com.landatro.imageloader.policy;

import com.landatro.imageloader.request.ImageRequest;

/**
 * 加载顺序策略：队列中 compare 结果小的请求先加载
 */
public interface LoadPolicy {

    int compare(ImageRequest request1, ImageRequest request2);
}
