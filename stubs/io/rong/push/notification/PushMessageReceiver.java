// Stand-in for RongCloud Push's io.rong.push.notification.PushMessageReceiver (no registry serves the
// SDK).
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's receiver of chat pushes. A push arrives as a broadcast with action
 * ACTION_MESSAGE_ARRIVED, or ACTION_MESSAGE_CLICKED when its notification is tapped, and the extras
 * EXTRA_OBJECT_NAME, EXTRA_PUSH_CONTENT and EXTRA_SENDER_NAME; onReceive hands them to the callbacks.
 * A callback returns true when the app handled the push itself (the SDK's own notification is not
 * part of the stand-in).
 */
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
