/*
 * Sends Rong push broadcasts through the application and idles the main looper so the receiver
 * runs. An arrived tips push must post notification 1 with the sender as title. Tapping it must
 * launch the app's launcher activity and leave getNotifyFromAppKilled at "1". A faked running task
 * then puts the app in the foreground, and the clicked broadcast must open MyConsultActivity.
 */
package com.landatro.tiantanmrb.rcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.landatro.tiantanmrb.rcloud.activity.MyConsultActivity;
import com.landatro.tiantanmrb.rcloud.broadcast.RongIMPushReceiver;
import com.landatro.tiantanmrb.rcloud.utils.PushNotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A Rong tips push shows its notification, which opens the app when tapped; the SDK's tap opens the consults. */
@RunWith(RobolectricTestRunner.class)
public class RongIMPushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tipsPushShowsNotificationAndTapOpensConsultList() throws Exception {
        // A tips push whose content type is "11"; the assertions expect the text 医生已结束订单 for it.
        send(RongIMPushReceiver.ACTION_MESSAGE_ARRIVED, "{\"type\":\"11\"}");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("王医生", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("医生已结束订单", notification.extras.getString(Notification.EXTRA_TEXT));
        // Posting the notification alone must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Firing the content intent queues the launch on the main looper, hence the idle before
        // reading the started activity.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("1", PushNotificationUtils.getNotifyFromAppKilled());

        // A live activity plus one running task whose top is that activity's class makes the app
        // look as if it is in front.
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The clicked broadcast carries no push content; the receiver is expected to start
        // MyConsultActivity, read back through the current activity.
        send(RongIMPushReceiver.ACTION_MESSAGE_CLICKED, null);
        assertEquals(MyConsultActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every broadcast carries the same object name and sender name; pushContent may be null. The
     * idle lets the receiver handle the broadcast before the caller asserts.
     */
    private void send(String action, String pushContent) {
        app.sendBroadcast(new Intent(action).putExtra(RongIMPushReceiver.EXTRA_OBJECT_NAME, "Mocire:TipsMsg")
                .putExtra(RongIMPushReceiver.EXTRA_PUSH_CONTENT, pushContent).putExtra(RongIMPushReceiver.EXTRA_SENDER_NAME, "王医生"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
