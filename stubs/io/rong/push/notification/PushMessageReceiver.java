// Stand-in for RongCloud's io.rong.push.notification.PushMessageReceiver (served by no registry
// this project reaches): the BroadcastReceiver through which Rong's push service delivers a pushed
// message when it arrives (ACTION_MESSAGE_ARRIVED) and when its notification is tapped
// (ACTION_MESSAGE_CLICKED). onReceive builds the PushNotificationMessage from the intent's extras
// (EXTRA_OBJECT_NAME, EXTRA_PUSH_CONTENT, EXTRA_SENDER_NAME) and hands it to the callback. A
// callback returns whether the app handled the message itself.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    public static final String EXTRA_OBJECT_NAME = "objectName";
    public static final String EXTRA_PUSH_CONTENT = "pushContent";
    public static final String EXTRA_SENDER_NAME = "senderName";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra(EXTRA_OBJECT_NAME),
                intent.getStringExtra(EXTRA_PUSH_CONTENT), intent.getStringExtra(EXTRA_SENDER_NAME));
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
