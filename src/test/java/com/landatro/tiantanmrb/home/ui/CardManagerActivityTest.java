/*
 * Checks that the medical card screen lists the current patient's bound cards and deletes the
 * ticked ones through the ApiServer from TestApp. The open helper builds the screen and waits for
 * a row count that includes the trailing add row; the test calls it again at the end to see that
 * the deletion holds after a fresh load from the server.
 */
package com.landatro.tiantanmrb.home.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardManagerActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens 医疗卡 and waits until it lists the cards (and the add row). */
    private static CardManagerActivity open(int rows) {
        CardManagerActivity activity = Robolectric.buildActivity(CardManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter is set only after the card list arrives, so both conditions are polled; rows
        // counts the add row, so two cards give 3.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return activity;
    }

    @Test
    public void boundCardsAreListedAndTheTickedOnesDeleted() {
        server = TestApp.startServer();
        // currentPid is the pid the card list is requested for, as the next assertion checks.
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\",\"currentPid\":\"20001\"}", User.class));
        CardManagerActivity activity = open(3);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals("20001", server.lastRequest("/app/patient/get_bind_card_list").getParam("pid"));
        assertEquals("市第一人民医院就诊卡", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bindName)).getText().toString());
        assertEquals("8800456123", ((TextView) list.getChildAt(1).findViewById(R.id.tv_idNo)).getText().toString());

        // The right title button switches the list into delete mode.
        activity.findViewById(R.id.title_btn_right).performClick();
        activity.findViewById(R.id.tv_deleteMember).performClick();
        // Deleting with nothing ticked only shows a toast and sends no request.
        assertEquals("请选择要删除的医疗卡", ShadowToast.getTextOfLatestToast());
        // The checkboxes appear only once delete mode has redrawn the rows, so their visibility is
        // polled.
        TestApp.waitFor(() -> list.getChildAt(1).findViewById(R.id.cb_delete).getVisibility() == View.VISIBLE);
        // Ticks the second card, whose id is C7002.
        list.getChildAt(1).findViewById(R.id.cb_delete).performClick();
        activity.findViewById(R.id.tv_deleteMember).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The delete button is hidden once the reply has been handled, which marks the end of the
        // deletion.
        TestApp.waitFor(() -> activity.findViewById(R.id.tv_deleteMember).getVisibility() == View.GONE);
        // The body is a JSON array of the ticked bindCardIds.
        assertEquals("[\"C7002\"]", server.lastRequest("/app/patient/batch_del_bind_card").getBody());
        // getCount includes the add row as a footer, so the footer count is subtracted to count
        // cards: 2 before, 1 after.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("C7001", ((com.landatro.tiantanmrb.home.vo.Card) list.getAdapter().getItem(0)).getBindCardId());
        // Reopening reloads from the server: one remaining card plus the add row gives 2 rows.
        ListView reopened = (ListView) open(2).findViewById(R.id.listView);
        assertEquals("C7001", ((com.landatro.tiantanmrb.home.vo.Card) reopened.getAdapter().getItem(0)).getBindCardId());
    }
}
