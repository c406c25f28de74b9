// Stand-in for com.zhuxing.frame's utils.AppUtils, which the code also calls AppStatusUtil (the in-house framework, which no registry serves).
package com.zhuxing.frame.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/** Installed apps and the state of this app. */
public class AppUtils {

    /** Whether the app with this package name is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 1 when a task of the package is in front, 2 when it has tasks only behind others, 3 when it
     * has none (not running).
     */
    public static int getAppStatus(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(20);
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).topActivity != null
                    && packageName.equals(tasks.get(i).topActivity.getPackageName())) {
                return i == 0 ? 1 : 2;
            }
        }
        return 3;
    }
}
