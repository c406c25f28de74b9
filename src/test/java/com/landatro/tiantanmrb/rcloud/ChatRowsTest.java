/*
 * Checks that the conversation screen renders four of the app's custom message types, each fed to
 * the IM client as incoming JSON bytes, and that taps on their links start the right screens.
 * setUp stubs the remaining-count endpoint and opens ConversationActivity for a consult with
 * doctor doc30. tearDown takes the activity down and then stops the server. The helpers build wire
 * bytes, insert incoming messages, read shared preferences, and locate the newest row of a given
 * content type by binding it through the adapter.
 */
package com.landatro.tiantanmrb.rcloud;

import static com.landatro.tiantanmrb.rcloud.ConsultTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.rcloud.activity.ConsultVoteActivity;
import com.landatro.tiantanmrb.rcloud.activity.ConversationActivity;
import com.landatro.tiantanmrb.rcloud.message.NotifyMessage;
import com.landatro.tiantanmrb.rcloud.message.ReportMessage;
import com.landatro.tiantanmrb.rcloud.message.TipsMessage;
import com.landatro.tiantanmrb.rcloud.message.VisitMessage;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.landatro.tiantanmrb.server.ApiServer;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    private ApiServer server;
    /**
     * Kept so tearDown can run the activity's lifecycle down after each test.
     */
    private ActivityController<ConversationActivity> controller;
    private ConversationActivity activity;

    @Before
    public void setUp() {
        server = ConsultTestSupport.startServer();
        // All values are strings; msgLimit 10 with currentNum 2 leaves 10 - 2 = 8 messages.
        server.putData("/consult/order/queryremaintimeandnumbers", "{\"maxTime\":\"1800\",\"currentTime\":\"1000\","
                + "\"consultEndTime\":\"2800\",\"currentNum\":\"2\",\"msgLimit\":\"10\"}");
        // The consult goes in as the myConsult extra; its pid p30 is what the record button later
        // hands over.
        MyConsult consult = JSON.parseObject("{\"consultBillId\":\"b30\",\"dUserId\":\"doc30\",\"pid\":\"p30\","
                + "\"status\":\"40\",\"statusOther\":\"1\"}", MyConsult.class);
        // targetId doc30 must match the id receive() uses, so inserted messages land in this
        // conversation.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.landatro.tiantanmrb/conversation/private?targetId=doc30&title=王医生"));
        intent.putExtra("myConsult", consult);
        // setup() runs create, start and resume, so the fragment and its message list exist before
        // the test body runs.
        controller = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in the order Android uses, before the server goes away.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** The four custom messages, received as their wire bytes, render through their providers; the links hand over. */
    @Test
    public void customMessagesRenderAndHandOver() {
        // find searches the window depth-first and returns the first ListView; the test takes that
        // to be the message list.
        final ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1); // the doctor's-advice tip of status 40/1
        // extraParam is a JSON string nested inside content, so its quotes are escaped twice: once
        // for the Java literal and once for the inner JSON.
        receive(new VisitMessage(wire("{\"visitType\":\"门诊\",\"visitTime\":\"2024-01-02\",\"diagnose\":\"偏头痛\","
                + "\"visitOffice\":\"神经内科\",\"operateDes\":\"相关就诊记录\",\"extraParam\":\"{\\\"visitId\\\":\\\"v1\\\"}\"}")));
        receive(new ReportMessage(wire("{\"reportType\":\"检验\",\"reportClass\":\"血常规\",\"reportName\":\"血常规报告\","
                + "\"extraParam\":\"{\\\"docId\\\":\\\"d1\\\"}\"}")));
        receive(new TipsMessage(wire("{\"type\":\"23\",\"flag\":\"1\",\"tips\":\"请为医生的服务做出评价吧\",\"extras\":\"评价\","
                + "\"extraParam\":\"{\\\"consultBillId\\\":\\\"b30\\\"}\"}")));
        receive(new NotifyMessage(wire("{\"type\":\"5\"}")));
        // The count is the one tip already shown plus the four received messages.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 5);

        View visit = row(list, VisitMessage.class);
        assertEquals("门诊", text(visit, R.id.tv_visitType));
        assertEquals("偏头痛", text(visit, R.id.tv_visitDiagnose));
        assertEquals("血常规报告", text(row(list, ReportMessage.class), R.id.tv_reportName));
        View tips = row(list, TipsMessage.class);
        assertEquals("请为医生的服务做出评价吧", text(tips, R.id.tv_tips));
        // The notify row holds a TextView with its type "5", which must stay hidden.
        assertEquals(View.GONE, find(row(list, NotifyMessage.class), TextView.class, "5").getVisibility());

        // Tapping the tip's extras link starts ConsultVoteActivity, with the tip's extraParam
        // passed on as a string extra.
        tips.findViewById(R.id.tv_extras).performClick();
        Intent vote = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultVoteActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals("b30", JSON.parseObject(vote.getStringExtra("extraParam")).getString("consultBillId"));

        // The visit row's operate area starts MyReactNativeActivity; the data handed over travels
        // through shared preferences under consult_message_to_rn, not through the intent.
        visit.findViewById(R.id.ll_operate).performClick();
        assertEquals(MyReactNativeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject handOver = JSON.parseObject(preference("consult_message_to_rn"));
        assertEquals("v1", handOver.getString("visitId"));
        // The visit link writes its visitId with sourceModule 2; the record button below writes 3
        // with the consult's pid.
        assertEquals("2", handOver.getString("sourceModule"));

        ((View) find(activity.getWindow().getDecorView(), TextView.class, "病历").getParent()).performClick();
        assertEquals(MyReactNativeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // RNModuleEnter holds the name of the React Native module to enter.
        assertEquals("Consult_MrScan", preference("RNModuleEnter"));
        handOver = JSON.parseObject(preference("consult_message_to_rn"));
        assertEquals("3", handOver.getString("sourceModule"));
        assertEquals("p30", handOver.getString("pid"));
    }

    /**
     * The message is wrapped as a JSON object with content as a string field beside an empty extra
     * object, the form the byte[] constructors above are given; getBytes uses the platform default
     * charset.
     */
    private static byte[] wire(String content) {
        JSONObject json = new JSONObject();
        json.put("content", content);
        json.put("extra", "{}");
        return json.toJSONString().getBytes();
    }

    /**
     * Inserts into the local IM store a message received from doc30 in the private conversation
     * with doc30. The callback is null, so nothing waits for the result and callers poll with
     * waitFor.
     */
    private static void receive(MessageContent content) {
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "doc30", "doc30", content, null);
    }

    /**
     * A missing key yields the "" default; the cast assumes a string was stored.
     */
    private static String preference(String key) {
        return (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), key, "");
    }

    /** The bound row of the latest message with that content. */
    private static View row(ListView list, Class<? extends MessageContent> type) {
        // Scanning from the end makes the newest matching message win. getView with a null
        // convertView binds a fresh row, whatever children are currently on screen.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            if (type.isInstance(((Message) list.getAdapter().getItem(i)).getContent())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Fails with the type name instead of leaving a null for the caller to trip on.
        throw new AssertionError("no row of " + type.getSimpleName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
