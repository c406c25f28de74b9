// Stand-in for com.zhuxing.frame's utils.EventTracker (the in-house framework, which no registry serves).
package com.zhuxing.frame.utils;

import android.content.Context;

/**
 * Records the last label of each event in the app's settings, where other parts read it (the
 * React Native screen reads the "RNModuleEnter" event to pick its entry module).
 */
public class EventTracker {

    public static void trackEvent(Context context, String event, String label) {
        SharedPreferencesUtils.putString(context, event, label);
    }
}
