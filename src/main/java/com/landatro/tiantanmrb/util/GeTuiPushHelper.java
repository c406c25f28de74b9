package com.landatro.tiantanmrb.util;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 个推推送 (the push channel of ROMs other than MIUI and EMUI)
 */
public class GeTuiPushHelper {

    public static void initPush(Context context) {
        PushManager.getInstance().initialize(context);
    }

    /**
     * 解绑别名
     *
     * @param isSelf 只解绑本设备
     */
    public static boolean unbindAlias(Context context, String alias, boolean isSelf) {
        return PushManager.getInstance().unBindAlias(context, alias, isSelf);
    }
}
