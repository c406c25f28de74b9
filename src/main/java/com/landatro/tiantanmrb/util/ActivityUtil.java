/*
 * Static helpers for screen metrics of an activity's display and for the device's first
 * non-loopback IPv4 address.
 */
package com.landatro.tiantanmrb.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 屏幕与网络信息
 */
public class ActivityUtil {

    /**
     * Fills a new DisplayMetrics from the activity's default display, so the values reflect the
     * window manager's current display size and density.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * @return the device's first IPv4 address that is not the loopback, or "" when it has none
     */
    public static String getIpAddress(Context context) {
        // Interfaces and their addresses are checked in the order the platform reports them, and
        // the first match wins. Any exception, including one raised while listing the interfaces,
        // is printed and falls through to the empty string.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
