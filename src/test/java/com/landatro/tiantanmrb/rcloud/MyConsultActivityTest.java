/*
 * Drives MyConsultActivity in Robolectric against a local ApiServer, with two queued page
 * responses and an incoming Rong message already stored for doc1. It then checks the IM login and
 * the first-page row with its unread count. A pull-up gesture must fetch page 2, and a row tap
 * must start the conversation Intent. setUp starts the server before each test; tearDown first
 * takes the activity through pause, stop and destroy and then stops the server, so it relies on
 * the test having built the controller.
 */
package com.landatro.tiantanmrb.rcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.tiantanmrb.rcloud.activity.MyConsultActivity;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class MyConsultActivityTest {

    /**
     * Path of the consult paging endpoint, used both to queue responses and to read back the
     * requests the activity sent.
     */
    private static final String PAGE = "/consult/order/getconsultpagebyuserid";
    private ApiServer server;
    private ActivityController<MyConsultActivity> controller;

    @Before
    public void setUp() {
        server = ConsultTestSupport.startServer();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Connects with a fetched IM token, lists the consults with unread counts, pages on pull-up, opens one. */
    @Test
    public void connectsListsConsultsPagesAndOpensConversation() {
        // Two response bodies in one array: the assertions expect the first (hasNextPage true, row
        // b1) to answer the first page request and the second (row b2) to answer the pageNo 2
        // request, which takes the list from 1 row to 2.
        server.put(PAGE, "[{\"errCode\":0,\"errMsg\":\"\",\"data\":{\"hasNextPage\":true,\"pages\":\"2\",\"list\":["
                + "{\"consultBillId\":\"b1\",\"dUserId\":\"doc1\",\"doctorUserName\":\"王医生\",\"deptName\":\"神经内科\","
                + "\"status\":\"40\",\"statusOther\":\"2\",\"illnessDesc\":\"头痛\"}]}},"
                + "{\"errCode\":0,\"errMsg\":\"\",\"data\":{\"hasNextPage\":false,\"pages\":\"2\",\"list\":["
                + "{\"consultBillId\":\"b2\",\"dUserId\":\"doc2\",\"doctorUserName\":\"李医生\",\"status\":\"20\",\"statusOther\":\"1\"}]}}]");
        // Stored before the activity is built, so doc1's conversation already has one unread
        // message when the first row renders and tv_readStatus shows "1".
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "doc1", "doc1",
                TextMessage.obtain("您好"), null);

        controller = Robolectric.buildActivity(MyConsultActivity.class).setup();
        MyConsultActivity activity = controller.get();
        PullToRefreshListView refreshView = (PullToRefreshListView) activity.findViewById(R.id.lv_pulltorefreshlistview);
        final ListView list = refreshView.getRefreshableView();
        // Loading is asynchronous, so the test polls until the adapter holds page 1's single row
        // before asserting anything.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);

        // The activity is expected to have fetched an IM token for user u1 and connected as im-u1,
        // the ids the test support's server setup provides.
        assertEquals("im-u1", RongIMClient.getInstance().getCurrentUserId());
        assertEquals("u1", server.lastRequest("/consult/meltingcloud/gettoken").getParam("userId"));
        assertEquals("u1", server.lastRequest(PAGE).getParam("userId"));
        // A null convertView makes the adapter build a fresh row, so its text views reflect the
        // current data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王医生", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_readStatus)).getText().toString());

        pullUp(refreshView);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
        // lastRequest now returns the second page request, which must ask for pageNo 2.
        assertEquals("2", server.lastRequest(PAGE).getParam("pageNo"));

        // Position 0 is still doc1's consult b1, so the started Intent must carry a rong Uri
        // targeting doc1 and the serialized MyConsult b1.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("rong", intent.getData().getScheme());
        assertEquals("doc1", intent.getData().getQueryParameter("targetId"));
        assertEquals("b1", ((MyConsult) intent.getSerializableExtra("myConsult")).getConsultBillId());
    }

    /** Drags the list up past its footer and lets go, as a finger pulling for the next page. */
    private static void pullUp(View view) {
        // All events share down time t; the ten moves step y from 550 to 100, 50 px and 10 ms
        // apart, and the UP at t + 200 ends at y 100, a 500 px upward drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 600 - i * 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
