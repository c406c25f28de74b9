/*
 * Analytics hooks for app start, page start and end, activity resume and pause, process kill and
 * profile sign-in and sign-off. Each one only writes a debug line through Logger, so nothing is
 * sent or stored.
 */
package com.landatro.tiantanmrb.util;

import android.content.Context;

import com.orhanobut.logger.Logger;

/**
 * 统计: page, session and sign-in events, written to the log
 */
public class AnalyticsUtils {

    public static void initAnalytics() {
        Logger.d("analytics: init");
    }

    public static void trackPageStart(String page) {
        Logger.d("analytics: page start " + page);
    }

    public static void trackPageEnd(String page) {
        Logger.d("analytics: page end " + page);
    }

    public static void trackResume(Context context) {
        // Only the class's simple name is logged, e.g. "analytics: resume MainActivity".
        Logger.d("analytics: resume " + context.getClass().getSimpleName());
    }

    public static void trackPause(Context context) {
        Logger.d("analytics: pause " + context.getClass().getSimpleName());
    }

    /**
     * The context is not used; only a fixed line is logged.
     */
    public static void trackKillProcess(Context context) {
        Logger.d("analytics: kill process");
    }

    public static void trackProfileSignIn(String userId) {
        // The user id goes into the debug log as plain text.
        Logger.d("analytics: sign in " + userId);
    }

    public static void trackProfileSignOff() {
        Logger.d("analytics: sign off");
    }
}
