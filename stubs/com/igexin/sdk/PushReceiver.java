// Stand-in for GeTui push's com.igexin.sdk.PushReceiver (served by no registry this project
// reaches): the BroadcastReceiver through which the GeTui push service delivers its events as
// ACTION_PUSH intents. The app's receiver overrides onReceive and reads the extras itself:
// EXTRA_ACTION (int) names the event, and each event carries its own extras:
//   ACTION_MESSAGE_DATA (10001): EXTRA_PAYLOAD (byte[]), EXTRA_TASK_ID, EXTRA_MESSAGE_ID
//   ACTION_CLIENT_ID (10002): EXTRA_CLIENT_ID
//   ACTION_ONLINE_STATE (10007): EXTRA_ONLINE_STATE (boolean)
//   ACTION_SET_TAG_RESULT (10009): EXTRA_SN, EXTRA_CODE (a String holding a number; "0" = success)
package com.igexin.sdk;

import android.content.BroadcastReceiver;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";

    public static final String EXTRA_ACTION = "action";
    public static final int ACTION_MESSAGE_DATA = 10001;
    public static final int ACTION_CLIENT_ID = 10002;
    public static final int ACTION_ONLINE_STATE = 10007;
    public static final int ACTION_SET_TAG_RESULT = 10009;

    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_ONLINE_STATE = "onlineState";
    public static final String EXTRA_SN = "sn";
    public static final String EXTRA_CODE = "code";
}
