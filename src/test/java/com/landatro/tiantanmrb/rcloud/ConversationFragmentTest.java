/*
 * Checks that the conversation fragment pages its chat history from the consult server's HISTORY
 * endpoint. The test stubs a page of five messages of different kinds, newest first, followed by
 * an empty page. It then opens the activity for consult b60 and checks each row's type, target and
 * direction, and the request parameters. Last, it asks the fragment for an older page directly and
 * expects onError once the empty page comes back, with the given timestamp sent as messageTime.
 */
package com.landatro.tiantanmrb.rcloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.rcloud.activity.ConversationActivity;
import com.landatro.tiantanmrb.rcloud.fragment.ConversationFragment;
import com.landatro.tiantanmrb.rcloud.message.ReportMessage;
import com.landatro.tiantanmrb.rcloud.message.TipsMessage;
import com.landatro.tiantanmrb.rcloud.message.VisitMessage;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/** The chat's history pages come from the consult server; an empty page ends them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    private static final String HISTORY = "/consult/physician/selectapphistorymsgs";
    private ApiServer server;
    private ActivityController<ConversationActivity> controller;

    @After
    public void tearDown() {
        // The test assigns controller before any assertion can fail.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void pagingBackLoadsServerHistoryUntilAnEmptyPage() {
        server = ConsultTestSupport.startServer();
        // The page runs newest first, timestamps 5 down to 1; the list shows it reversed, with the
        // oldest at position 0.
        JSONArray page = new JSONArray();
        page.add(history("Mocire:ReportMsg", custom("reportName", "血常规"), "doc60", "u1", 5));
        page.add(history("Mocire:VisitMsg", custom("diagnose", "偏头痛"), "u1", "doc60", 4));
        page.add(history("Mocire:TipsMsg", custom("tips", "医生发起了电话"), "doc60", "u1", 3));
        page.add(history("RC:ImgMsg", "{\"imageUri\":\"http://127.0.0.1:1/a.jpg\"}", "doc60", "u1", 2));
        page.add(history("RC:TxtMsg", "{\"content\":\"头痛三天\"}", "u1", "doc60", 1));
        // Only maxTime is given for the remaining count.
        server.putData("/consult/order/queryremaintimeandnumbers", "{\"maxTime\":\"1800\"}");
        server.putData("/consult/order/getattachlistbyconsultbillid", "{\"status\":\"-500\",\"statusOther\":\"0\"}");
        // The responses come in turn: the page of five, then an empty data array that ends the
        // paging.
        server.put(HISTORY, "[{\"errCode\":0,\"data\":" + page + "},{\"errCode\":0,\"data\":[]}]");
        MyConsult consult = JSON.parseObject("{\"consultBillId\":\"b60\",\"hospitalNo\":\"H1\",\"dUserId\":\"doc60\",\"status\":\"-500\",\"statusOther\":\"0\"}", MyConsult.class);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.landatro.tiantanmrb/conversation/private?targetId=doc60&title=王医生"));
        controller = Robolectric.buildActivity(ConversationActivity.class, intent.putExtra("myConsult", consult)).setup();
        ConversationFragment fragment = (ConversationFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.conversation);
        ListView list = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
        TestApp.waitFor(() -> list.getCount() == 5);

        // objectId carries the consult bill id b60.
        assertEquals("b60", server.lastRequest(HISTORY).getParam("objectId"));
        assertEquals("", server.lastRequest(HISTORY).getParam("messageTime"));
        // The expected types run oldest first, the reverse of the order they were added to page.
        Class<?>[] types = {TextMessage.class, ImageMessage.class, TipsMessage.class, VisitMessage.class, ReportMessage.class};
        for (int i = 0; i < 5; i++) {
            Message message = (Message) list.getItemAtPosition(i);
            assertEquals(types[i], message.getContent().getClass());
            assertEquals("doc60", message.getTargetId());
            // Position i maps back to page entry 4 - i. For i = 0 that is entry 4, sent from u1 to
            // doc60, so it must show as SEND, while doc60 to u1 shows as RECEIVE.
            assertEquals(page.getJSONObject(4 - i).getString("toUserId").equals("doc60") ? Message.MessageDirection.SEND
                    : Message.MessageDirection.RECEIVE, message.getMessageDirection());
        }
        assertEquals("头痛三天", ((TextMessage) ((Message) list.getItemAtPosition(0)).getContent()).getContent());

        List<String> ended = new ArrayList<>();
        // The 1L passed as the oldest time must come back as the next request's messageTime; the
        // empty page is reported through onError rather than an empty onResult.
        fragment.getRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, "doc60", 1L, 20, new IHistoryDataResultCallback<List<Message>>() {
            @Override
            public void onResult(List<Message> data) {
            }

            @Override
            public void onError() {
                ended.add("end");
            }
        });
        TestApp.waitFor(() -> !ended.isEmpty());
        // The 1L given above is sent as the string "1".
        assertEquals("1", server.lastRequest(HISTORY).getParam("messageTime"));
    }

    /** One message as the consult server keeps it, its content the message's JSON. */
    private static JSONObject history(String objectName, String content, String from, String to, long time) {
        // content is added with fluentPut after parsing, so its quotes need no escaping in the
        // hand-built JSON; msgUid is "m" plus the timestamp.
        return JSON.parseObject("{\"objectName\":\"" + objectName + "\",\"fromUserId\":\"" + from + "\",\"toUserId\":\"" + to
                + "\",\"msgTimestamp\":\"" + time + "\",\"msgUid\":\"m" + time + "\"}").fluentPut("content", content);
    }

    /** The JSON of an app message: its inner content as a string. */
    private static String custom(String key, String value) {
        // The inner object is serialized first and stored as a string under content, then the
        // whole object is serialized, giving content as an escaped JSON string.
        return new JSONObject().fluentPut("content", new JSONObject().fluentPut(key, value).toJSONString()).toJSONString();
    }
}
