// Stand-in for Huawei HMS push's com.huawei.hms.support.api.push.PushReceiver (served by no
// registry this project reaches): the BroadcastReceiver through which the HMS push service delivers
// the token, pass-through messages, notification events and the push state. onReceive hands the
// intent's extras to the callback of the intent's action:
//   ACTION_TOKEN        -> onToken(context, EXTRA_TOKEN, extras)
//   ACTION_PUSH_MESSAGE -> onPushMsg(context, EXTRA_MESSAGE (byte[]), extras)
//   ACTION_EVENT        -> onEvent(context, Event named by EXTRA_EVENT, extras)
//   ACTION_PUSH_STATE   -> onPushState(context, EXTRA_PUSH_STATE)
// The extras also carry EXTRA_BELONG_ID (token), EXTRA_PUSH_NOTIFY_ID (int) and EXTRA_PUSH_MSG (the
// notification's JSON array) as the service sets them.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";
    public static final String EXTRA_EVENT = "event_type";
    public static final String EXTRA_PUSH_STATE = "push_state";
    public static final String EXTRA_BELONG_ID = "belongId";
    public static final String EXTRA_PUSH_NOTIFY_ID = "pushNotifyId";
    public static final String EXTRA_PUSH_MSG = "pushMsg";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString(EXTRA_TOKEN), extras);
        } else if (ACTION_PUSH_MESSAGE.equals(action)) {
            onPushMsg(context, extras.getByteArray(EXTRA_MESSAGE), extras);
        } else if (ACTION_EVENT.equals(action)) {
            onEvent(context, Event.valueOf(extras.getString(EXTRA_EVENT)), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, extras.getBoolean(EXTRA_PUSH_STATE));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
