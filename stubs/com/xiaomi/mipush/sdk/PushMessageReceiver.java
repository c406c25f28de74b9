// Stand-in for the Mi push SDK's com.xiaomi.mipush.sdk.PushMessageReceiver (served by no registry
// this project reaches): the BroadcastReceiver through which the Mi push service delivers messages
// and command results. onReceive reads the intent's extras and hands them to the callback that
// matches the intent's action and kind:
//   ACTION_RECEIVE_MESSAGE, EXTRA_KIND KIND_PASS_THROUGH        -> onReceivePassThroughMessage
//   ACTION_RECEIVE_MESSAGE, EXTRA_KIND KIND_NOTIFICATION_CLICKED -> onNotificationMessageClicked
//   ACTION_RECEIVE_MESSAGE, EXTRA_KIND KIND_COMMAND             -> onCommandResult, and for the
//       "register" command also onReceiveRegisterResult (a successful one keeps the regId, its
//       first argument, for MiPushClient.getRegId)
//   ACTION_MESSAGE_ARRIVED                                      -> onNotificationMessageArrived
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    public static final String EXTRA_KIND = "kind";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String KIND_COMMAND = "command";

    /** Message extras: Strings, and EXTRA_EXTRA a Bundle of String values. */
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_USER_ACCOUNT = "user_account";
    public static final String EXTRA_EXTRA = "extra";

    /** Command extras: a String, a String ArrayList and a long. */
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";
    public static final String EXTRA_RESULT_CODE = "result_code";

    public static final String COMMAND_REGISTER = "register";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, new MiPushMessage(extras));
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            String kind = extras.getString(EXTRA_KIND);
            if (KIND_PASS_THROUGH.equals(kind)) {
                onReceivePassThroughMessage(context, new MiPushMessage(extras));
            } else if (KIND_NOTIFICATION_CLICKED.equals(kind)) {
                onNotificationMessageClicked(context, new MiPushMessage(extras));
            } else if (KIND_COMMAND.equals(kind)) {
                MiPushCommandMessage message = new MiPushCommandMessage(extras);
                if (COMMAND_REGISTER.equals(message.getCommand())) {
                    if (message.getResultCode() == 0L && !message.getCommandArguments().isEmpty()) {
                        MiPushClient.keepRegId(message.getCommandArguments().get(0));
                    }
                    onReceiveRegisterResult(context, message);
                }
                onCommandResult(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
