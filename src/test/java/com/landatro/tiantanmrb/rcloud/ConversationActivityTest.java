/*
 * Exercises ConversationActivity on the IM client and the stubbed consult server in three consult
 * states. One is a paid consult that sends its intro and counts messages, one is unpaid, fails
 * payment and is cancelled, and one is the sample consult that MyConsultActivity lists. setUp
 * gives two remaining-count responses in turn, so the count shown changes after a reload. start()
 * opens the activity for a consult given as JSON and keeps its controller for tearDown. stored()
 * and tips() read back what the activity wrote into the local IM store for one target.
 */
package com.landatro.tiantanmrb.rcloud;

import static com.landatro.tiantanmrb.rcloud.ConsultTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.tiantanmrb.rcloud.activity.ConversationActivity;
import com.landatro.tiantanmrb.rcloud.activity.MyConsultActivity;
import com.landatro.tiantanmrb.rcloud.fragment.ConversationFragment;
import com.landatro.tiantanmrb.rcloud.message.TipsMessage;
import com.landatro.tiantanmrb.rcloud.message.VisitMessage;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.landatro.tiantanmrb.rcloud.utils.RongCloudHelper;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongExtension;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    private ApiServer server;
    private ActivityController<ConversationActivity> controller;

    @Before
    public void setUp() {
        server = ConsultTestSupport.startServer();
        // The responses come in turn: first 10 - 2 = 8 remaining, then 10 - 3 = 7 after the
        // doctor's reply causes a reload.
        server.put("/consult/order/queryremaintimeandnumbers", "[" + remain(2) + "," + remain(3) + "]");
    }

    @After
    public void tearDown() {
        // Each test must assign controller, through start() or directly, or this line throws a
        // NullPointerException.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** A paid consult sends its visit record and tips once, the doctor's first reply opens it, a typed message uses up one. */
    @Test
    public void paidConsultSendsIntroAndCountsTypedMessages() throws InterruptedException {
        // The attach list reports the same status pair, 20/0, as the consult passed in.
        server.putData("/consult/order/getattachlistbyconsultbillid", "{\"status\":\"20\",\"statusOther\":\"0\"}");
        // The patient fields and the single entry in recordList become the first two stored
        // messages: a one-line text summary and a VisitMessage.
        ConversationActivity activity = start("{\"consultBillId\":\"b10\",\"dUserId\":\"doc10\",\"status\":\"20\","
                + "\"statusOther\":\"0\",\"activityType\":1,\"contentType\":1,\"patientName\":\"张三\","
                + "\"sex\":1,\"age\":\"30\",\"illnessDesc\":\"头痛三天\",\"recordList\":[{\"visitTypeName\":\"门诊\","
                + "\"visitTime\":\"2024-01-02\",\"diagnosis\":\"偏头痛\",\"deptName\":\"神经内科\"}]}");
        TestApp.waitFor(() -> tips("doc10").stream().anyMatch(t -> t.startsWith("请保持您的")));
        Thread.sleep(200); // the privacy tip goes right after it, and is deleted once sent
        TestApp.waitFor(() -> true);
        // 8 is msgLimit 10 minus currentNum 2 from the first response.
        assertEquals("8", text(activity, R.id.tv_remainCount));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ext_main_bar).getVisibility());

        // stored() reverses the IM history, so index 0 is the oldest message.
        List<Message> messages = stored("doc10");
        assertEquals("张三，男，30", ((TextMessage) messages.get(0).getContent()).getContent());
        VisitMessage visit = (VisitMessage) messages.get(1).getContent();
        assertEquals("偏头痛", JSON.parseObject(visit.getContent()).getString("diagnose"));
        // The visit's extraParam, itself a JSON string, names the message's own object type.
        assertEquals("Mocire:VisitMsg", JSON.parseObject(JSON.parseObject(visit.getContent()).getString("extraParam"))
                .getString("objectName"));
        assertTrue(tips("doc10").contains("已支付，请等待医生回复，等待医生回复期间，\n您可以继续补充咨询内容。"));
        assertFalse(tips("doc10").contains("沟通中请注意保护患者隐私，引用患者资料需征得患者同意"));

        // Registered before the incoming insert, so the listener sees the doctor's reply that
        // should lead to the firstreply request.
        RongCloudHelper.registerMessageListener();
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "doc10", "doc10",
                TextMessage.obtain("请描述一下症状"), null);
        TestApp.waitFor(() -> server.lastRequest("/consult/order/firstreply") != null);
        TestApp.waitFor(() -> "7".equals(text(activity, R.id.tv_remainCount))); // reloaded after the reply: 10 - 3
        assertTrue(tips("doc10").contains("温馨提示\n医生的回复仅为建议，具体诊疗请到医院进行。"));

        // Typing goes through the IM input bar: its first EditText takes the text, and the button
        // labelled send submits it.
        RongExtension extension = find(activity.getWindow().getDecorView(), RongExtension.class);
        find(extension, EditText.class).setText("还是头痛");
        find(extension, Button.class, "发送").performClick();
        // The typed message lowers the shown count by one more, from 7 to 6.
        TestApp.waitFor(() -> "6".equals(text(activity, R.id.tv_remainCount)));
    }

    /** An unpaid consult shows the pay bar; Alipay answers unpaid; the consult is cancelled with a reason. */
    @Test
    public void unpaidConsultPayFailsThenIsCancelledWithReason() {
        // Two attach-list responses in turn: unpaid 1/1 at opening, then -520/4 for the reload
        // after cancelling.
        server.put("/consult/order/getattachlistbyconsultbillid", "[{\"errCode\":0,\"data\":{\"status\":\"1\",\"statusOther\":\"1\"}},"
                + "{\"errCode\":0,\"data\":{\"status\":\"-520\",\"statusOther\":\"4\"}}]");
        // The pay call returns an order for b11; what follows is checked through the payStatus 2
        // sent to updatepaystatus and the failure toast.
        server.putData("/consult/pay/alipay", "{\"consultBillId\":\"b11\",\"payOrderChannelId\":\"c1\",\"orderInfo\":\"o1\"}");
        ConversationActivity activity = start("{\"consultBillId\":\"b11\",\"dUserId\":\"doc11\",\"status\":\"1\","
                + "\"statusOther\":\"1\",\"freePayType\":\"2\",\"payTimeOut\":\"600\",\"price\":\"30\",\"patientName\":\"张三\","
                + "\"sex\":2,\"age\":\"30\",\"illnessDesc\":\"咳嗽\"}");
        // Two stored messages are the sign that the opening flow has run.
        TestApp.waitFor(() -> stored("doc11").size() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rc_custom_ll_pay).getVisibility());
        assertEquals("¥ 30", text(activity, R.id.rc_custom_tv_paySum));
        // payTimeOut 600 is seconds, shown as 600 / 60 = 10 minutes in the status text.
        assertEquals("请在10分内提交咨询单并支付，超时系统将自动取消本次预约", text(activity, R.id.rc_custom_status_bar_text));

        // The pay button opens a popup window, read from the application's shadow; its pay option
        // is then tapped.
        activity.findViewById(R.id.rc_custom_tv_payInstant).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_alipay).performClick();
        TestApp.waitFor(() -> server.lastRequest("/consult/pay/updatepaystatus") != null);
        assertEquals("2", server.lastRequest("/consult/pay/updatepaystatus").getParam("payStatus"));
        // requestOrderId carries the consult bill id.
        assertEquals("b11", server.lastRequest("/consult/pay/alipay").getParam("requestOrderId"));
        TestApp.waitFor(() -> "付款失败".equals(ShadowToast.getTextOfLatestToast()));

        // The title's right button opens a menu popup; its delete item opens the reason dialog,
        // where rb01 stands for the reason asserted below.
        activity.findViewById(R.id.iv_rightBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb01)).setChecked(true);
        dialog.findViewById(R.id.btn_positive).performClick();
        TestApp.waitFor(() -> server.lastRequest("/consult/order/cancelconsult") != null);
        assertEquals("问题已解决", server.lastRequest("/consult/order/cancelconsult").getParam("reason"));
        // After the cancel, the label follows the second queued status, -520/4.
        TestApp.waitFor(() -> "已取消".equals(text(activity, R.id.rc_custom_bt_info)));
        assertTrue(tips("doc11").contains("本次咨询已取消，如果您支付了费用，系统会为您自动退款"));
    }

    /** On the start's sample data: the consult that 我的咨询 lists opens with its remaining count and the consult server's history. */
    @Test
    public void sampleConsultOpensWithItsRemainingCountAndHistory() {
        // MyConsultActivity lists exactly one consult from the sample data.
        ActivityController<MyConsultActivity> consults = Robolectric.buildActivity(MyConsultActivity.class).setup();
        ListView list = ((PullToRefreshListView) consults.get().findViewById(R.id.lv_pulltorefreshlistview)).getRefreshableView();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // The intent that the item click started builds the conversation, and the field is set so
        // tearDown destroys it.
        controller = Robolectric.buildActivity(ConversationActivity.class, shadowOf(consults.get()).getNextStartedActivity()).setup();
        // Only the started intent was needed, so the list screen is taken down at once.
        consults.pause().stop().destroy();
        ConversationActivity activity = controller.get();
        TestApp.waitFor(() -> "18".equals(text(activity, R.id.tv_remainCount)));
        ConversationFragment fragment = (ConversationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.conversation);
        // The first child of the fragment's root view is the message list.
        ListView messages = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
        TestApp.waitFor(() -> messages.getCount() >= 2);
        // Position 0 holds the oldest history message.
        assertEquals("您好，头痛一般在什么时候出现？", ((TextMessage) ((Message) messages.getItemAtPosition(0)).getContent()).getContent());
        assertEquals("400686320", server.lastRequest("/consult/physician/selectapphistorymsgs").getParam("hospitalNo"));
    }

    /**
     * Builds one response envelope with errCode 0; currentNum is the given count as a string and
     * msgLimit stays 10, so the remaining count is 10 - used.
     */
    private static String remain(int used) {
        return "{\"errCode\":0,\"data\":{\"maxTime\":\"1800\",\"currentTime\":\"1000\",\"consultEndTime\":\"2800\","
                + "\"currentNum\":\"" + used + "\",\"msgLimit\":\"10\"}}";
    }

    /**
     * The consult's dUserId becomes the URI's targetId, so the conversation matches the id that
     * stored() and tips() query.
     */
    private ConversationActivity start(String consultJson) {
        MyConsult consult = JSON.parseObject(consultJson, MyConsult.class);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.landatro.tiantanmrb/conversation/private?targetId="
                + consult.getdUserId() + "&title=王医生"));
        intent.putExtra("myConsult", consult);
        controller = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * -1 as the oldest message id asks for the latest 100 messages; they are added in reverse, so
     * the list runs oldest first.
     */
    private static List<Message> stored(String targetId) {
        final List<Message> result = new ArrayList<>();
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            result.add(messages.get(i));
                        }
                    }

                    // An error leaves the list empty, so a failed read looks like an empty
                    // conversation.
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        return result;
    }

    /**
     * Parses each TipsMessage's content JSON and keeps its tips field, oldest first; other message
     * types are skipped.
     */
    private static List<String> tips(String targetId) {
        List<String> tips = new ArrayList<>();
        for (Message message : stored(targetId)) {
            if (message.getContent() instanceof TipsMessage) {
                tips.add(JSON.parseObject(((TipsMessage) message.getContent()).getContent()).getString("tips"));
            }
        }
        return tips;
    }

    private static String text(ConversationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
