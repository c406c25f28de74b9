/*
 * Sends MiPushReceiver, HMSPushReceiver and GeTuiPushReceiver the broadcast intents their push
 * services deliver, and checks what each one does: the activity or service it starts, the EventBus
 * event it posts, the token or registration it keeps, or a toast. send delivers a broadcast and
 * idles the main looper, so each receiver's work is done before the next assertion. next then
 * takes the started activity and checks its class. runningOnTop decides whether the app counts as
 * running, which selects between starting a screen and posting an event.
 */
package com.landatro.tiantanmrb.common.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.service.UpdateVersionService;
import com.landatro.tiantanmrb.home.ui.DrugRemindMsgActivity;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.landatro.tiantanmrb.rcloud.utils.PushNotificationUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Mi, Huawei and GeTui receivers get the intents their push services send. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the types of the EventMessages received, in posting order, filled by onEvent while the
     * test is registered.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event.getType());
    }

    @Before
    public void setUp() {
        // The default EventBus outlives each test instance, so the test registers here and
        // unregisters in tearDown.
        EventBus.getDefault().register(this);
        // Another package starts on top, so the app counts as not running and tapped messages open
        // screens.
        runningOnTop("com.android.launcher");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Each tapped Mi message opens what its type names, and Rong's own pushes open the consults. */
    @Test
    public void miPushRoutesTappedMessagesByType() {
        // miPush turns these key-value pairs into string extras. A report tap opens the report
        // screen with a DocIndex built from these fields and notifyFlag set.
        miPush(MiPushReceiver.KIND_NOTIFICATION_CLICKED, "type", "report", "docId", "doc1", "reportName", "血常规",
                "dataResource", "1", "existFlag", "1", "resoureceFlag", "0", "reportDateTime", "2024-03-01 09:30:00");
        Intent report = next(DiagnoseReportScanActivity.class);
        assertEquals("血常规", ((ArrayList<DocIndex>) report.getSerializableExtra("docIndexes")).get(0).getReportName());
        assertTrue(report.getBooleanExtra("notifyFlag", false));

        // Type 5 opens MainActivity with msgType "5" and also stores report_push as true.
        miPush(MiPushReceiver.KIND_NOTIFICATION_CLICKED, "type", "5");
        assertEquals("5", next(MainActivity.class).getStringExtra("msgType"));
        assertEquals(true, SharedPreferencesUtils.get(app, "report_push", false));
        miPush(MiPushReceiver.KIND_NOTIFICATION_CLICKED, "type", "2", "is_web", "1", "url", "http://h/a.html");
        assertEquals("http://h/a.html", next(HtmlActivity.class).getStringExtra("url"));
        // Type 4 with is_web "0" starts UpdateVersionService with the message's url instead of an
        // activity.
        miPush(MiPushReceiver.KIND_NOTIFICATION_CLICKED, "type", "4", "is_web", "0", "version", "9.9.9", "url", "http://h/a.apk");
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), update.getComponent().getClassName());
        assertEquals("http://h/a.apk", update.getStringExtra("url"));
        miPush(MiPushReceiver.KIND_NOTIFICATION_CLICKED, "type", "6", "drugMsgId", "m6", "date", "2024-03-01", "time", "08:00");
        assertEquals("m6", next(DrugRemindMsgActivity.class).getStringExtra("drugMsgId"));

        // With the app's own package on top, types 0 and 7 post events instead of opening screens.
        // The assertion reads the last three recorded types, so it covers an earlier event as well
        // as these two.
        runningOnTop(app.getPackageName());
        miPush(MiPushReceiver.KIND_NOTIFICATION_CLICKED, "type", "0");
        miPush(MiPushReceiver.KIND_NOTIFICATION_CLICKED, "type", "7");
        assertEquals(Arrays.asList(14, 6, 9), events.subList(events.size() - 3, events.size()));

        runningOnTop("com.android.launcher");
        // This message has no type extra, only content naming an objectName. It starts the
        // manifest's launcher activity and stores the app-killed flag as "1".
        Intent rong = new Intent(MiPushReceiver.ACTION_RECEIVE_MESSAGE).putExtra(MiPushReceiver.EXTRA_KIND, MiPushReceiver.KIND_NOTIFICATION_CLICKED)
                .putExtra(MiPushReceiver.EXTRA_CONTENT, "{\"objectName\":\"Mocire:TipsMsg\"}");
        send(rong);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("1", PushNotificationUtils.getNotifyFromAppKilled());

        // A plain notification, whose text is no JSON and which names no type, opens nothing.
        send(new Intent(MiPushReceiver.ACTION_RECEIVE_MESSAGE).putExtra(MiPushReceiver.EXTRA_KIND, MiPushReceiver.KIND_NOTIFICATION_CLICKED)
                .putExtra(MiPushReceiver.EXTRA_CONTENT, "明天上午复诊"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Registration subscribes the app's topic; an arrived message shows its drug message id. */
    @Test
    public void miPushRegistrationSubscribesTopicAndArrivalShowsDrugMessageId() {
        // A register command with result code 0 and the registration id as its only argument.
        send(new Intent(MiPushReceiver.ACTION_RECEIVE_MESSAGE).putExtra(MiPushReceiver.EXTRA_KIND, MiPushReceiver.KIND_COMMAND)
                .putExtra(MiPushReceiver.EXTRA_COMMAND, "register").putExtra(MiPushReceiver.EXTRA_RESULT_CODE, 0L)
                .putStringArrayListExtra(MiPushReceiver.EXTRA_COMMAND_ARGUMENTS, new ArrayList<>(Collections.singletonList("reg1"))));
        assertEquals("reg1", MiPushClient.getRegId(app));
        // On registration the receiver subscribes the topic 1.0.1, which is then listed among the
        // client's topics.
        assertTrue(MiPushClient.getAllTopic(app).contains("1.0.1"));

        Bundle extra = new Bundle();
        extra.putString("drugMsgId", "m9");
        send(new Intent(MiPushReceiver.ACTION_MESSAGE_ARRIVED).putExtra(MiPushReceiver.EXTRA_EXTRA, extra));
        // The toast shows the extra's key and value joined with no separator.
        assertEquals("drugMsgIdm9", ShadowToast.getTextOfLatestToast());
    }

    /** The token is kept; an opened notification routes by the type in its params. */
    @Test
    public void hmsPushKeepsTokenAndRoutesOpenedNotifications() {
        // The token is kept in the static StoragePaths.pushToken, which other code reads directly.
        send(new Intent(HMSPushReceiver.ACTION_TOKEN).putExtra(HMSPushReceiver.EXTRA_TOKEN, "hw-token"));
        assertEquals("hw-token", StoragePaths.pushToken);

        // hmsOpened wraps these params the way an opened HMS notification carries them, and type 6
        // opens the drug message with its id.
        hmsOpened("{\"type\":\"6\",\"drugMsgId\":\"m2\",\"date\":\"2024-03-01\",\"time\":\"08:00\"}");
        assertEquals("m2", next(DrugRemindMsgActivity.class).getStringExtra("drugMsgId"));
        hmsOpened("{\"type\":\"0\"}");
        assertEquals("0", next(MainActivity.class).getStringExtra("msgType"));
        hmsOpened("{\"type\":\"2\",\"is_web\":\"1\",\"url\":\"http://h/b.html\"}");
        assertEquals("http://h/b.html", next(HtmlActivity.class).getStringExtra("url"));
        // With the app on top, type 7 posts event 9 instead of opening a screen.
        runningOnTop(app.getPackageName());
        hmsOpened("{\"type\":\"7\"}");
        assertEquals(Integer.valueOf(9), events.get(events.size() - 1));
        // A notification whose params name no type opens nothing.
        hmsOpened("{\"drugMsgId\":\"m4\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A GeTui payload of type 6 opens the drug message. */
    @Test
    public void geTuiPayloadOfType6OpensDrugMessage() {
        // The GeTui payload arrives as bytes of JSON, alongside the task and message ids.
        send(new Intent(GeTuiPushReceiver.ACTION_PUSH).putExtra(GeTuiPushReceiver.EXTRA_ACTION, GeTuiPushReceiver.ACTION_MESSAGE_DATA)
                .putExtra(GeTuiPushReceiver.EXTRA_TASK_ID, "t1").putExtra(GeTuiPushReceiver.EXTRA_MESSAGE_ID, "g1")
                .putExtra(GeTuiPushReceiver.EXTRA_PAYLOAD, "{\"type\":\"6\",\"drugMsgId\":\"m3\",\"date\":\"2024-03-02\",\"time\":\"20:00\"}".getBytes()));
        Intent drug = next(DrugRemindMsgActivity.class);
        assertEquals("m3", drug.getStringExtra("drugMsgId"));
        assertEquals("20:00", drug.getStringExtra("time"));
        // A payload that names no type opens nothing.
        send(new Intent(GeTuiPushReceiver.ACTION_PUSH).putExtra(GeTuiPushReceiver.EXTRA_ACTION, GeTuiPushReceiver.ACTION_MESSAGE_DATA)
                .putExtra(GeTuiPushReceiver.EXTRA_PAYLOAD, "{\"drugMsgId\":\"m5\"}".getBytes()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Whose task the device shows on top (the app counts as not running when it is another's). */
    private void runningOnTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // One running task stands for the whole device; its class name is simply the package plus
        // ".Main".
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void miPush(String kind, String... extras) {
        Bundle extra = new Bundle();
        // extras holds key, value pairs in order, and each pair becomes a string in the
        // EXTRA_EXTRA bundle.
        for (int i = 0; i < extras.length; i += 2) {
            extra.putString(extras[i], extras[i + 1]);
        }
        send(new Intent(MiPushReceiver.ACTION_RECEIVE_MESSAGE).putExtra(MiPushReceiver.EXTRA_KIND, kind).putExtra(MiPushReceiver.EXTRA_EXTRA, extra));
    }

    private void hmsOpened(String params) {
        // JSON.toJSONString turns params into a JSON string literal, so the field holds the
        // escaped text rather than a nested object, inside a one-element array.
        send(new Intent(HMSPushReceiver.ACTION_EVENT).putExtra(HMSPushReceiver.EXTRA_EVENT, "NOTIFICATION_OPENED")
                .putExtra(HMSPushReceiver.EXTRA_PUSH_MSG, "[{\"params\":" + JSON.toJSONString(params) + "}]"));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs whatever the receiver posted to the main looper before the caller checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once, and a later assertNull sees only starts made after it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
