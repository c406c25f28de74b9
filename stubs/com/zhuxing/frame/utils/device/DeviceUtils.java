// Stand-in for com.zhuxing.frame's utils.device.DeviceUtils, which the code also calls Device, DeviceUtil and ScreenUtil (the in-house framework, which no registry serves).
package com.zhuxing.frame.utils.device;

import android.content.Context;

/** Sizes of the screen and of the status bar, in pixels. */
public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the system status bar, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
