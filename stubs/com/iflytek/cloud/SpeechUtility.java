// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechUtility (served by no registry
// this project reaches): keeps the application context and the parameters (appid, ...) that the
// speech service is set up with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context.getApplicationContext(), params);
        return utility;
    }
}
