package com.landatro.tiantanmrb.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 华为推送标签. No HMS client stands behind it: the tags of this device are kept here, by key.
 */
public class HuaweiPushManager {

    private static HuaweiPushManager instance;
    private final Map<String, String> tags = new HashMap<>();

    public static synchronized HuaweiPushManager getInstance() {
        if (instance == null) {
            instance = new HuaweiPushManager();
        }
        return instance;
    }

    /**
     * 删除标签
     */
    public synchronized void deleteTag(String tag, String key) {
        tags.remove(key, tag);
    }
}
