/*
 * Drives the share-management screen against TestApp's local ApiServer. The test stubs three share
 * records and logs a user in, then builds the activity and waits for the expandable list to lay
 * out date groups with their records. It checks that tapping a record starts HtmlActivity carrying
 * that record. It also checks that stopping a share through the confirm dialog posts to the stop
 * endpoint and drops the group left empty. A second activity instance then checks what a fresh
 * load shows.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.others.vo.ShareRecord;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ShareManageActivityTest {

    /**
     * The cast fails if the id names a view that is not a TextView, and an id missing from the row
     * gives a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sharedReportsAreGroupedByDateOpenedAndStopped() {
        ApiServer server = TestApp.startServer();
        // S1 and S3 share one date and S2 has an earlier one, so the list should form two groups:
        // the later date holding S1 then S3, then the earlier date holding S2 alone.
        server.putData("/app/shareCtrl/get_share_record_list", "["
                + "{\"share_id\":\"S1\",\"report_name\":\"血常规\",\"patient_name\":\"张伟\",\"share_date\":\"2024-03-14\",\"report_type\":\"检验\",\"share_url\":\"http://127.0.0.1/s/S1\"},"
                + "{\"share_id\":\"S2\",\"report_name\":\"胸部CT\",\"patient_name\":\"张伟\",\"share_date\":\"2024-03-12\",\"report_type\":\"检查\",\"share_url\":\"http://127.0.0.1/s/S2\"},"
                + "{\"share_id\":\"S3\",\"report_name\":\"尿常规\",\"patient_name\":\"李秀英\",\"share_date\":\"2024-03-14\",\"report_type\":\"检验\",\"share_url\":\"http://127.0.0.1/s/S3\"}]");
        // The saved user's id is what the activity sends as the uid parameter, asserted below.
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\"}", User.class));
        ShareManageActivity activity = Robolectric.buildActivity(ShareManageActivity.class).setup().get();
        // getRefreshableView unwraps the pull-to-refresh container to the ExpandableListView whose
        // flat positions mix group headers and child rows.
        ExpandableListView list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.ptr_expandableListview)).getRefreshableView();
        // Five laid-out rows are 2 group headers plus 3 children, in the order: header, S1, S3,
        // header, S2.
        TestApp.waitFor(() -> list.getChildCount() == 5);
        assertEquals("10086", server.lastRequest("/app/shareCtrl/get_share_record_list").getParam("uid"));
        assertEquals("2024-03-14", text(list.getChildAt(0), R.id.tv_share_date));
        // Flat position 2 is the second child of the first group, so records keep the server's
        // order within a date.
        assertEquals("尿常规", text(list.getChildAt(2), R.id.tv_report_name));
        assertEquals("2024-03-12", text(list.getChildAt(3), R.id.tv_share_date));

        // Flat position 2 is record S3, which the started intent must carry.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("urlType", 0));
        assertEquals("S3", ((ShareRecord) opened.getSerializableExtra("shareRecord")).getShare_id());

        // Flat row 4 is S2, the only child of the second group; the stop link opens an
        // AlertDialog, and only its positive button sends the request.
        list.getChildAt(4).findViewById(R.id.tv_stop_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing S2 empties its group, so the adapter goes from two groups to one.
        TestApp.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("S2", server.lastRequest("/app/shareCtrl/stop_share").getParam("id"));
        assertEquals("POST", server.lastRequest("/app/shareCtrl/stop_share").getMethod());
        // The surviving group still holds S1 and S3.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        // Opened again, the list that the server gives leaves the stopped share out.
        ShareManageActivity again = Robolectric.buildActivity(ShareManageActivity.class).setup().get();
        ExpandableListView reloaded = ((PullToRefreshExpandableListView) again.findViewById(R.id.ptr_expandableListview)).getRefreshableView();
        // Three rows are one header and two children; the server is stopped only after this wait,
        // because the reload needs it.
        TestApp.waitFor(() -> reloaded.getChildCount() == 3);
        server.stop();
        assertEquals(1, reloaded.getExpandableListAdapter().getGroupCount());
    }
}
