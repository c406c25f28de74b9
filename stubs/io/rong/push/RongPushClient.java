// Stand-in for RongCloud Push's io.rong.push.RongPushClient (no registry serves the SDK).
package io.rong.push;

import android.content.Context;

/**
 * Registers the vendor push channels through which the chat service reaches the device. The push
 * services can't be had in process, so the client keeps what it was given.
 */
public class RongPushClient {

    private static String miPushAppId;
    private static String miPushAppKey;
    private static boolean hwPushRegistered;

    public static void registerMiPush(Context context, String miAppId, String miAppKey) {
        miPushAppId = miAppId;
        miPushAppKey = miAppKey;
    }

    public static void registerHWPush(Context context) {
        hwPushRegistered = true;
    }

    public static String getMiPushAppId() {
        return miPushAppId;
    }

    public static String getMiPushAppKey() {
        return miPushAppKey;
    }

    public static boolean isHWPushRegistered() {
        return hwPushRegistered;
    }
}
