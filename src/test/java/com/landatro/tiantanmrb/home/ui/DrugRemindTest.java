/*
 * Runs the drug reminder screens under Robolectric. The first test starts no ApiServer: it reads
 * the rows the list screen loads, opens the second row in the editor by building an activity from
 * the very intent the list started, and does the same for the public drug screen, whose sectioned
 * list puts a section item first. The second serves a drug message from the ApiServer and checks
 * that the message screen shows the intent's date and time extras and both drugs from the reply.
 */
package com.landatro.tiantanmrb.home.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshPinnedSectionListView;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrugRemindTest {

    /**
     * Same lookup as the adapters' helper: cast by id, so a missing view ends in a
     * NullPointerException.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListOpensARowForEditingAndThePublicListShowsItsSections() {
        DrugRemindActivity activity = Robolectric.buildActivity(DrugRemindActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_drugRemind);
        // At least two children are awaited because the checks read and click the second one.
        TestApp.waitFor(() -> list.getChildCount() > 1);
        assertEquals("剩余1天", text(list.getChildAt(1), R.id.tv_drugRemain));

        // performItemClick passes the row view with position 1 and id 1, which the list's item
        // listener turns into the editor intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDrugRemindActivity.class.getName(), edit.getComponent().getClassName());
        // Building the editor from the captured intent shows what that intent carried, so its
        // remaining-days text matches the clicked row.
        EditDrugRemindActivity editor = Robolectric.buildActivity(EditDrugRemindActivity.class, edit).setup().get();
        assertEquals("剩余1天", text(editor.findViewById(R.id.fl_drugRemind), R.id.tv_drugRemain));

        activity.findViewById(R.id.rl_CreatePublic).performClick();
        Intent addPub = shadowOf(activity).getNextStartedActivity();
        DrugRemindAddPubActivity pub = Robolectric.buildActivity(DrugRemindAddPubActivity.class, addPub).setup().get();
        ListView sections = ((PullToRefreshPinnedSectionListView) pub.findViewById(R.id.ptr_lv)).getRefreshableView();
        TestApp.waitFor(() -> sections.getChildCount() > 1);
        // Item 0 of the adapter is the section "A" itself, so data rows start at position 1.
        assertEquals("A", sections.getAdapter().getItem(0).toString());
        sections.performItemClick(sections.getChildAt(1), 1, 1);
        // Clicking position 1 shows a toast with the position, the section and the index within
        // it: position 1 is the first row, index 0, of section A.
        assertEquals("Item 1: A - 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePushedDrugMessageListsDrugsAndUsage() {
        ApiServer server = TestApp.startServer();
        // putData sets the data part of the reply for this path.
        server.putData("/app/drug_task/get_drug_msg", "[{\"drugName\":\"阿莫西林胶囊\",\"drugUseDesc\":\"每日3次，每次2粒，饭后服用\"},"
                + "{\"drugName\":\"布洛芬缓释胶囊\",\"drugUseDesc\":\"每日2次，每次1粒\"}]");
        // The extras are the ones a pushed reminder carries: the message id for the request and
        // the date and time for display.
        Intent pushed = new Intent(MainApplication.getAppContext(), DrugRemindMsgActivity.class)
                .putExtra("drugMsgId", "DM1").putExtra("date", "2024-03-15").putExtra("time", "08:00");
        DrugRemindMsgActivity activity = Robolectric.buildActivity(DrugRemindMsgActivity.class, pushed).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_drugList);
        // Two drugs in the reply give two rows.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        // The server is stopped before the checks, and lastRequest still reads the recorded
        // request afterwards.
        server.stop();

        assertEquals("DM1", server.lastRequest("/app/drug_task/get_drug_msg").getParam("drugMsgId"));
        // Date and time come from the intent extras, not from the reply.
        assertEquals("2024-03-15", text(activity.getWindow().getDecorView(), R.id.tv_remindDate));
        assertEquals("08:00", text(activity.getWindow().getDecorView(), R.id.tv_remindTime));
        assertEquals("阿莫西林胶囊", text(list.getChildAt(0), R.id.tv_drugName));
        assertEquals("每日2次，每次1粒", text(list.getChildAt(1), R.id.tv_drugDes));
    }
}
