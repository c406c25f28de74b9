/*
 * Static wrappers over MiPushClient that hold the Mi Push app credentials: read this device's
 * registration id, subscribe it to a topic, and unset the aliases it currently has.
 */
package com.landatro.tiantanmrb.util;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送 (the push channel on MIUI; RongCloud registers it with appId and appKey)
 */
public class MiPushHelper {

    public static final String appId = "YOUR_MI_PUSH_APP_ID";
    public static final String appKey = "YOUR_MI_PUSH_APP_KEY";

    public static String getRegId(Context context) {
        return MiPushClient.getRegId(context);
    }

    public static void subscribeTopic(Context context, String topic, String category) {
        MiPushClient.subscribe(context, topic, category);
    }

    /**
     * 取消本设备的所有别名
     */
    public static void unsetAliases(Context context, String category) {
        // Unsets each alias that getAllAlias reports, one call per alias, all with the same
        // category.
        for (String alias : MiPushClient.getAllAlias(context)) {
            MiPushClient.unsetAlias(context, alias, category);
        }
    }
}
