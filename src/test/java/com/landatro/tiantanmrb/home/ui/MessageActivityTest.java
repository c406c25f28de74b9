/*
 * Tests the message list against the ApiServer with a saved user: unread marks, opening a message
 * by type, read state, paging after a failed page, long-press mark and delete, and clear-all.
 * setUp and open share the activity and list fields; open builds a new screen and reassigns both,
 * so row and the counts always refer to the latest screen. Counts add or subtract the header and
 * footer views because the pull-to-refresh list wraps its adapter with them.
 */
package com.landatro.tiantanmrb.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private ApiServer server;
    private MessageActivity activity;
    /**
     * The list inside the pull-to-refresh wrapper; the wrapper itself receives the touches in
     * pullUp.
     */
    private ListView list;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\",\"currentPid\":\"20001\"}", User.class));
        open();
        // Done when the adapter holds more than its header and footer views, that is at least one
        // message.
        TestApp.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    /** Opens 消息 (again), which loads the messages from the server. */
    private void open() {
        activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        list = ((PullToRefreshListView) activity.findViewById(R.id.message_list)).getRefreshableView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Measures and lays the list out at 320 by 1000 so rows exist, then maps a message index to a
     * child: header count plus index minus the first visible position, so with one header and
     * nothing scrolled, message 1 is child 2.
     */
    private View row(int index) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    @Test
    public void messagesShowWithUnreadMarksAndATapOpensAndMarksRead() {
        // The list is requested by userId, not by the patient pid.
        assertEquals("10086", server.lastRequest("/app/message/p_list").getParam("userId"));
        assertEquals("门诊停诊通知", ((TextView) row(0).findViewById(R.id.message_persion_name)).getText().toString());
        // An unread message shows its mark; a read one has it INVISIBLE.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.message_notify).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.message_notify).getVisibility());

        int header = list.getHeaderViewsCount();
        // Item positions include the header offset; the first message is at position header.
        list.performItemClick(row(0), header, 0);
        Intent html = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
        // The notice URL is built from the server's base URL and the message id.
        assertEquals(server.getUrl() + "/web/notice/3001.html", html.getStringExtra("url"));
        assertEquals(6, html.getIntExtra("urlType", 0));
        // The mark clears once the read state is posted, as msgId with isRead 1.
        TestApp.waitFor(() -> row(0).findViewById(R.id.message_notify).getVisibility() == View.INVISIBLE);
        assertEquals("M3001", server.lastRequest("/app/message/set_read_state").getParam("msgId"));
        assertEquals("1", server.lastRequest("/app/message/set_read_state").getParam("isRead"));

        list.performItemClick(row(1), header + 1, 1);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiagnoseReportScanActivity.class.getName(), report.getComponent().getClassName());
        // The second message's type opens the report screen with enterflag 0 instead of a web
        // page.
        assertEquals(0, report.getIntExtra("enterflag", -1));

        // The first pull for page 2 fails at the server; the next pull asks for page 2 again.
        server.put("/app/message/p_list?currentPage=2", "[{\"status\":500},{\"data\":{\"currentPage\":2,\"content\":[{\"msgId\":\"M3003\","
                + "\"msgType\":5,\"isRead\":0,\"msgDateTime\":\"2024-03-01 08:00:00\",\"msgTitle\":\"体检报告\",\"msgContent\":\"您的体检报告已出\"}]}}]");
        // The first pull gets the status 500 reply and shows the server error toast; page 2 is not
        // counted as loaded, so the next pull asks for it again and gets the data.
        pullUp((PullToRefreshListView) activity.findViewById(R.id.message_list));
        TestApp.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        pullUp((PullToRefreshListView) activity.findViewById(R.id.message_list));
        // Two messages from page 1 plus one from page 2 make three, so the failed reply added
        // nothing.
        TestApp.waitFor(() -> list.getAdapter().getCount() == header + 3 + list.getFooterViewsCount());
        assertEquals("体检报告", ((TextView) row(2).findViewById(R.id.message_persion_name)).getText().toString());
    }

    /** A finger drawn up the list from its middle, as the user pulls for the next page. */
    private static void pullUp(View view) {
        // With a height of 1000, the finger goes down at y 500, moves in ten steps of 100 to y
        // -500 at 10 ms intervals, and lifts there at 120 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - view.getHeight() * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - view.getHeight(), 0));
    }

    @Test
    public void longPressMarksOrDeletesTheRowAndClearAllEmptiesTheList() {
        int header = list.getHeaderViewsCount();
        // The listener is called directly with the header-adjusted position of the second message,
        // which is already read.
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), header + 1, 1);
        // The menu is a PopupWindow, found through the application's shadow rather than the dialog
        // shadows.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        View menu = popup.getContentView();
        // For a read message the menu offers to mark it unread.
        assertEquals("标记为未读", ((TextView) menu.findViewById(R.id.tv_mark)).getText().toString());
        menu.findViewById(R.id.ll_mark).performClick();
        TestApp.waitFor(() -> !popup.isShowing());
        assertEquals("M3002", server.lastRequest("/app/message/set_read_state").getParam("msgId"));
        // Marking unread posts isRead 0 for M3002, and the row shows its mark again right away.
        assertEquals("0", server.lastRequest("/app/message/set_read_state").getParam("isRead"));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.message_notify).getVisibility());
        // Reopening reloads from the server, which confirms that the unread state was kept there.
        open();
        TestApp.waitFor(() -> list.getAdapter().getCount() == header + 2 + list.getFooterViewsCount());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.message_notify).getVisibility());

        list.getOnItemLongClickListener().onItemLongClick(list, row(1), header + 1, 1);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        TestApp.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting posts the message id and removes the row locally at once, leaving one message.
        assertEquals("M3002", server.lastRequest("/app/message/single_delete").getParam("msgId"));
        assertEquals(header + 1 + list.getFooterViewsCount(), list.getAdapter().getCount());
        open();
        TestApp.waitFor(() -> list.getAdapter().getCount() == header + 1 + list.getFooterViewsCount());
        assertEquals("门诊停诊通知", ((TextView) row(0).findViewById(R.id.message_persion_name)).getText().toString());

        // The right title button clears all messages after confirmation in an AlertDialog.
        activity.findViewById(R.id.title_btn_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> activity.findViewById(R.id.rl_no_msg).getVisibility() == View.VISIBLE);
        assertEquals("10086", server.lastRequest("/app/message/clear").getParam("userId"));
        // With the list empty, the clear button is made unclickable.
        assertTrue(!activity.findViewById(R.id.title_btn_right).isClickable());
        open();
        // The fourth p_list request comes from this open after setUp and the two reopens above;
        // the empty view must still show after that load.
        TestApp.waitFor(() -> server.getRequests("/app/message/p_list").size() == 4 && activity.findViewById(R.id.rl_no_msg).getVisibility() == View.VISIBLE);
    }
}
