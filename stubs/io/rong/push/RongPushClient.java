// Stand-in for RongCloud's io.rong.push.RongPushClient (served by no registry this project
// reaches): registers the vendor push channels that carry Rong's pushes. The Mi channel registers
// with the Mi push client stand-in; the Huawei channel is kept as asked for.
package io.rong.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public final class RongPushClient {

    private static boolean hwPushRegistered;

    private RongPushClient() {
    }

    public static void registerMiPush(Context context, String miAppId, String miAppKey) {
        MiPushClient.registerPush(context, miAppId, miAppKey);
    }

    public static synchronized void registerHWPush(Context context) {
        hwPushRegistered = true;
    }
}
