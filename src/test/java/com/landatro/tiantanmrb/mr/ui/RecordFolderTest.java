/*
 * Tests the record folder on the main screen against the test API server. Each test calls start(),
 * which builds MainActivity, and then waits for the visit list, the categories or the right
 * drawer. settle() runs the main looper and steps the drawer's scroll, since nothing draws under
 * Robolectric. The tests cover the first load and its paging, vote marks, opening a visit, the
 * cached list shown offline, category counts and the side slip, and a year filter that reloads the
 * list.
 */
package com.landatro.tiantanmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.ReportClass;
import com.landatro.tiantanmrb.mr.vo.ReportType;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;

/** The record folder in the main screen (MrFragment): visit list, categories, side slip and filters. */
@RunWith(RobolectricTestRunner.class)
public class RecordFolderTest {

    private ApiServer server;
    /**
     * Set by start(); tearDown uses it, so every test has to call start() first.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void setUp() {
        server = RecordsTestSupport.startServer();
        // One visit waits for a vote, V1001, so only its row shows the vote mark.
        server.putData("/mocirevote/clinicvote/getwaitingvoteclinics",
                "[{\"hospitalNo\":\"400686320\",\"patientId\":\"20001\",\"visitId\":\"V1001\"}]");
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        server.stop();
    }

    private void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private void start(Intent intent) {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = screen.get();
    }

    /**
     * The pull-to-refresh wrapper holds the real ListView under android.R.id.list.
     */
    private ListView visitList() {
        return (ListView) main.findViewById(R.id.lv_pulltorefreshlistview).findViewById(android.R.id.list);
    }

    /** Row i of the visit list as the list shows it. */
    private View visitRow(int i) {
        ListView list = visitList();
        // Offsets by the header views so that i counts visits only; a null convertView builds a
        // new row on each call, so its state reflects the adapter at that moment.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Lets the frames run: the layout, and the drawer's slide (which steps in computeScroll, as drawing would call it). */
    private void settle() {
        // 50 steps of 20 ms run one second of main-looper time. computeScroll is called on each
        // step, because without it the drawer would stay partway through its slide.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getDrawerLayout().computeScroll();
        }
    }

    private void waitForVisits(int count) {
        // The null checks let this be polled before the list or its adapter exists.
        TestApp.waitFor(() -> visitList() != null && visitList().getAdapter() != null && visitList().getAdapter().getCount() == count);
    }

    @Test
    public void folderSwitchesTabsFiltersInTheRightDrawerAndAddsARecord() {
        // Opened from the login: the members are fetched first, then the folder shows.
        CacheUtils.saveAttentionList(RuntimeEnvironment.getApplication(), null);
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("updateAttentions", 1));
        waitForVisits(2);
        assertEquals("10086", server.lastRequest("/app/user/getAttentions").getParam("userId"));
        assertEquals(2, CacheUtils.loadAttentionList(main).size());
        // Switching to the categories tab asks for report types; the filter drawer then includes
        // the category filter tg_report_type.
        main.findViewById(R.id.rb_classify).performClick();
        TestApp.waitFor(() -> server.lastRequest("/app/doc/get_report_type") != null);

        main.findViewById(R.id.titleBar_filter).performClick();
        // The filter view is awaited first, so settle runs the slide with the drawer content
        // present.
        TestApp.waitFor(() -> main.findViewById(R.id.tg_report_type) != null);
        settle();
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.END));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tg_report_type).getVisibility()); // the category filter

        main.findViewById(R.id.titleBar_add).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMedicineActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void visitListPagesMarksVotesOpensAVisitAndShowsTheCacheOffline() {
        start();
        waitForVisits(2);
        JSONObject body = (JSONObject) server.lastRequest("/app/clinic_visit/list").getJsonBody();
        // The first load asks for page 1 for the patient "20001".
        assertEquals(1, body.getIntValue("currentPage"));
        assertEquals("20001", body.getString("pid"));
        // The mark shows only after the waiting-votes answer arrives, so it is awaited. A row
        // without a vote keeps it INVISIBLE, not GONE.
        TestApp.waitFor(() -> visitRow(0).findViewById(R.id.tv_vote).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, visitRow(1).findViewById(R.id.tv_vote).getVisibility());

        // Page 2 is given to the server before the pull, so the load-more request gets one more
        // visit, V1003.
        server.putData("/app/clinic_visit/list", "{\"currentPage\":2,\"content\":[{\"visitId\":\"V1003\",\"visitRecordId\":\"VR1003\","
                + "\"patientId\":\"20001\",\"hospitalNo\":\"400686320\",\"visitType\":\"0\",\"startDateTime\":\"2022.05.01\",\"dataResoure\":1}]}");
        visitList().setSelection(1); // scrolled to the end
        settle();
        // With the list scrolled to its end, a pull of -600 triggers loading the next page, which
        // takes the count from 2 to 3.
        RecordsTestSupport.pull(main.findViewById(R.id.lv_pulltorefreshlistview), -600);
        waitForVisits(3);
        assertEquals(2, ((JSONObject) server.lastRequest("/app/clinic_visit/list").getJsonBody()).getIntValue("currentPage"));

        ListView list = visitList();
        // The position includes the headers, and the view passed is V1001's row.
        list.performItemClick(visitRow(0), list.getHeaderViewsCount(), 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MRecordDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("V1001", ((ClinicVisitRecord) details.getSerializableExtra("clinicVisitRecord")).getVisitId());
        // isVote carries the vote mark that row showed.
        assertTrue(details.getBooleanExtra("isVote", false));

        // A new start without a network shows the visits cached by the last load.
        TestApp.waitFor(() -> CacheUtils.loadVisitRecordList() != null && CacheUtils.loadVisitRecordList().size() == 3);
        screen.pause().stop().destroy();
        // A null active network makes the restarted screen count as offline.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Clearing requests first lets the zero count below show that the restart asked for no
        // list.
        server.clearRequests();
        start();
        waitForVisits(3);
        assertEquals(0, server.getRequests("/app/clinic_visit/list").size());
    }

    @Test
    public void categoriesCountTheMembersDocumentsAndAClassOpensItsSideSlip() {
        start();
        main.findViewById(R.id.rb_classify).performClick();
        TestApp.waitFor(() -> server.lastRequest("/app/doc/get_report_type") != null);
        ExpandableListView categories = (ExpandableListView) main.findViewById(R.id.ptr_expandableListview).findViewById(android.R.id.list);
        // Two groups: the types in the sample data.
        TestApp.waitFor(() -> categories.getExpandableListAdapter().getGroupCount() == 2);
        ReportType inspect = (ReportType) categories.getExpandableListAdapter().getGroup(1);
        assertEquals("检查", inspect.getReportTypeName());
        assertEquals(2, inspect.getReportTypeCount().intValue()); // the sample's X-ray and MRI, of two visits
        assertEquals("血液", ((ReportClass) categories.getExpandableListAdapter().getChild(0, 0)).getReportClass());
        // Child 1 of group 1 is the MR class, with count 1.
        assertEquals(1, ((ReportClass) categories.getExpandableListAdapter().getChild(1, 1)).getReportClassCount().intValue());
        // Flat positions count group rows and the children of expanded groups together, offset by
        // the header views.
        categories.performItemClick(null, categories.getHeaderViewsCount() + 4, 0); // the class MR under 检查

        TestApp.waitFor(() -> server.lastRequest("/app/doc/select_by_report_class") != null);
        settle();
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.END));
        // The request filters by the clicked class's report type "2" and class name "MR".
        JSONObject body = (JSONObject) server.lastRequest("/app/doc/select_by_report_class").getJsonBody();
        assertEquals("2", body.getString("reportType"));
        assertEquals("MR", body.getString("reportClass"));
        // The side slip is the right drawer's content; its header shows the class name and the
        // document count.
        View slip = main.findViewById(R.id.fl_right_drawer);
        ExpandableListView docs = (ExpandableListView) slip.findViewById(R.id.ptr_expandableListview).findViewById(android.R.id.list);
        TestApp.waitFor(() -> docs.getExpandableListAdapter().getGroupCount() == 1); // its visit's date
        assertEquals("DOC5003", ((DocIndex) docs.getExpandableListAdapter().getChild(0, 0)).getDocId());
        assertEquals("MR", ((TextView) slip.findViewById(R.id.tv_report_category)).getText().toString());
        assertEquals("1", ((TextView) slip.findViewById(R.id.tv_report_category_count)).getText().toString());
    }

    @Test
    public void aChosenFilterReloadsTheListWithIt() {
        start();
        waitForVisits(2);
        main.findViewById(R.id.titleBar_filter).performClick();
        TestApp.waitFor(() -> main.findViewById(R.id.tg_visit_time) != null);
        settle();
        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.END));
        TagGroup years = (TagGroup) main.findViewById(R.id.tg_visit_time);
        years.getChildAt(0).performClick(); // this year
        // Cleared so that the list request awaited next is the one the filter sends, not an
        // earlier one.
        server.clearRequests();
        main.findViewById(R.id.tv_finish_filter).performClick();

        TestApp.waitFor(() -> server.lastRequest("/app/clinic_visit/list") != null);
        JSONObject year = ((JSONObject) server.lastRequest("/app/clinic_visit/list").getJsonBody()).getJSONArray("yearCondition").getJSONObject(0);
        // The chosen tag sends the current year, with isCurrentYear 0 in the yearCondition entry.
        assertEquals(DateUtil.yearOf(new Date()), year.getString("year"));
        assertEquals(0, year.getIntValue("isCurrentYear"));
        // Finishing the filter closes the drawer; settle lets the slide end before the check.
        settle();
        assertFalse(main.getDrawerLayout().isDrawerOpen(GravityCompat.END));
    }
}
