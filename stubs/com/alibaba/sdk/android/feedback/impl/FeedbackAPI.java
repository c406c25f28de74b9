// Stand-in for the Alibaba feedback SDK's com.alibaba.sdk.android.feedback.impl.FeedbackAPI (served
// by no registry this project reaches). The feedback service can't be had here: init keeps the
// app key, openFeedbackActivity opens nothing and keeps the extra info it was opened with.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import org.json.JSONObject;

public final class FeedbackAPI {

    private static Application application;
    private static String appKey;
    private static String appSecret;
    private static JSONObject appExtInfo;
    private static JSONObject openedExtInfo;

    private FeedbackAPI() {
    }

    public static void init(Application app, String key, String secret) {
        application = app;
        appKey = key;
        appSecret = secret;
    }

    /** Extra info (for instance the user id) sent along with the feedback. */
    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    public static void openFeedbackActivity() {
        openedExtInfo = appExtInfo;
    }

    /** The extra info of the last openFeedbackActivity call, or null if it was never called. */
    public static JSONObject getOpenedExtInfo() {
        return openedExtInfo;
    }
}
