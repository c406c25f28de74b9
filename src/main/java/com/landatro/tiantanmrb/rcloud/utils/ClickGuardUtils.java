/*
 * Debounces taps: isClickAllowed returns true only when at least 1000 ms have passed since the
 * previous call, and every call resets the timer, even a rejected one.
 */
package com.landatro.tiantanmrb.rcloud.utils;

public class ClickGuardUtils {

    private static long lastClickTime;
    private static final int minClickInterval = 1000;

    public static boolean isClickAllowed() {
        boolean isClickAllowed = false;
        long curClickTime = System.currentTimeMillis();
        if((curClickTime - lastClickTime) >= minClickInterval){
            isClickAllowed = true;
        }
        lastClickTime = curClickTime;
        return isClickAllowed;
    }
}
