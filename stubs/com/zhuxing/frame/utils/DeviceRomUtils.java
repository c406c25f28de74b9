// Stand-in for com.zhuxing.frame's utils.DeviceRomUtils (the in-house framework, which no registry serves).
package com.zhuxing.frame.utils;

import android.os.Build;

/** Which vendor system the device runs, told by its maker. */
public class DeviceRomUtils {

    /** "sys_miui" on Xiaomi devices, "sys_emui" on Huawei and Honor devices, else "sys_else". */
    public static String getRomType() {
        String manufacturer = Build.MANUFACTURER;
        if ("Xiaomi".equalsIgnoreCase(manufacturer)) {
            return "sys_miui";
        }
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)) {
            return "sys_emui";
        }
        return "sys_else";
    }
}
