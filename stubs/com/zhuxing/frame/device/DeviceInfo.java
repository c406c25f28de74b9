// Stand-in for com.zhuxing.frame's device.DeviceInfo (the in-house framework, which no registry serves).
package com.zhuxing.frame.device;

import android.content.Context;
import android.os.Build;

/** What the device is: brand, model and processor count. */
public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** Brand followed by model, as the login and register screens join them. */
    public static String getBrandAndModel(Context context) {
        return getBrand() + getModel();
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
