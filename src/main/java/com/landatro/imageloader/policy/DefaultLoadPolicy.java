/*
 * Sorts by ascending serialNum: serials 3 and 7 give -4, so 3 loads first.
 */
package com.landatro.imageloader.policy;

import com.landatro.imageloader.request.ImageRequest;

/**
 * 按请求序号先后加载（先进先出）
 */
public class DefaultLoadPolicy implements LoadPolicy {

    @Override
    public int compare(ImageRequest request1, ImageRequest request2) {
        return request1.serialNum - request2.serialNum;
    }
}
