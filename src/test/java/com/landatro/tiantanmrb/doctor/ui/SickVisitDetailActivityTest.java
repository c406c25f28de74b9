/*
 * Opens SickVisitDetailActivity against a local ApiServer twice, once for a doctor and once for a
 * disease. It checks the title, the list rows, the tab counts and the requests sent. The doctor
 * screen loads visits, per-type statistics and the visits awaiting a vote, and marks the matching
 * row; tapping that row opens the record details screen with the record and a vote flag. The
 * disease screen loads its list by disease and reloads it on a pull.
 */
package com.landatro.tiantanmrb.doctor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.doctor.vo.DoctorInfo;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;
import com.landatro.tiantanmrb.mr.ui.MRecordDetailsActivity;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The visit records of one doctor, or of one disease (SickVisitDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class SickVisitDetailActivityTest {

    /**
     * Two visits of one patient, with visitType 0 and 1; only the second has an end date. The same
     * page serves both the doctor list and the disease list.
     */
    private static final String VISITS = "{\"currentPage\":1,\"content\":["
            + "{\"visitId\":\"V1001\",\"visitRecordId\":\"VR1001\",\"patientId\":\"20001\",\"hospitalNo\":\"400686320\",\"visitType\":\"0\","
            + "\"startDateTime\":\"2024.03.12\",\"diagnosis\":\"高血压\",\"doctorName\":\"王芳\",\"icons\":\"examine:1\",\"dataResoure\":1},"
            + "{\"visitId\":\"V1004\",\"visitRecordId\":\"VR1004\",\"patientId\":\"20001\",\"hospitalNo\":\"400686320\",\"visitType\":\"1\","
            + "\"startDateTime\":\"2023.06.01\",\"endDateTime\":\"2023.06.05\",\"diagnosis\":\"高血压\",\"doctorName\":\"王芳\",\"icons\":\"examine:1\",\"dataResoure\":1}]}";
    private ApiServer server;

    @Before
    public void setUp() {
        server = RecordsTestSupport.startServer();
        server.putData("/app/doctor/p_visit_list", VISITS);
        server.putData("/app/clinic_visit/list?disease=高血压", VISITS);
        // Statistic codes 0 and 1 with counts 5 and 2. The test reads them on tab2 and tab1, and
        // tab3, which has no entry, shows 0.
        server.putData("/app/doctor/statistic", "[{\"code\":\"0\",\"count\":5},{\"code\":\"1\",\"count\":2}]");
        // Only V1004 awaits a vote, so only the second row shows its vote marker.
        server.putData("/mocirevote/clinicvote/getwaitingvoteclinics", "[{\"hospitalNo\":\"400686320\",\"patientId\":\"20001\",\"visitId\":\"V1004\"}]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SickVisitDetailActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, which is when its requests go
        // out.
        return Robolectric.buildActivity(SickVisitDetailActivity.class, intent).setup().get();
    }

    private static ListView visits(SickVisitDetailActivity screen) {
        return (ListView) screen.findViewById(R.id.content_list).findViewById(android.R.id.list);
    }

    private static View row(ListView list, int i) {
        // Adds the header count so that i counts data rows only. The adapter builds the row fresh
        // each time.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String count(SickVisitDetailActivity screen, int tab) {
        // Reads the number shown on the tab whose view id is given.
        return ((TextView) screen.findViewById(tab).findViewById(R.id.display_number)).getText().toString();
    }

    @Test
    public void showsADoctorsVisitsWithCountsAndVotesOrADiseasesVisits() {
        DoctorInfo doctor = JSON.parseObject("{\"doctorId\":\"D301\",\"doctorName\":\"王芳\",\"eduationTitle\":\"主任医师\",\"hospitalNo\":\"400686320\"}", DoctorInfo.class);
        Intent byDoctor = new Intent(RuntimeEnvironment.getApplication(), SickVisitDetailActivity.class)
                .putExtra("doctor", doctor).putExtra("displayType", SickVisitDetailActivity.DISPLAY_TYPE_DOCTOR);
        SickVisitDetailActivity screen = open(byDoctor);
        // The doctor's title joins the name and the education title with no space between them.
        assertEquals("王芳主任医师", ((TextView) screen.findViewById(R.id.title_txt)).getText().toString());
        ListView list = visits(screen);
        // Waits until all three responses have been applied: the list, the statistics and the
        // votes.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2 && "5".equals(count(screen, R.id.tab2))
                && row(list, 1).findViewById(R.id.tv_vote).getVisibility() == View.VISIBLE);
        assertEquals("D301", server.lastRequest("/app/doctor/p_visit_list").getParam("doctorId"));
        assertEquals("D301", server.lastRequest("/app/doctor/statistic").getParam("doctorId"));
        assertEquals("2", count(screen, R.id.tab1)); // 住院
        assertEquals("0", count(screen, R.id.tab3)); // 急诊
        // The row without a vote keeps its marker INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tv_vote).getVisibility());

        // The position passed includes the headers, as the list itself would report it.
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(MRecordDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("V1004", ((ClinicVisitRecord) details.getSerializableExtra("clinicVisitRecord")).getVisitId());
        // isVote is true because V1004 is in the waiting-vote list.
        assertTrue(details.getBooleanExtra("isVote", false));

        Intent byDisease = new Intent(RuntimeEnvironment.getApplication(), SickVisitDetailActivity.class)
                .putExtra("disease", "高血压").putExtra("displayType", SickVisitDetailActivity.DISPLAY_TYPE_DISEASE);
        SickVisitDetailActivity diseaseScreen = open(byDisease);
        assertEquals("高血压", ((TextView) diseaseScreen.findViewById(R.id.title_txt)).getText().toString());
        TestApp.waitFor(() -> visits(diseaseScreen).getAdapter().getCount() == 2);
        // The disease request carries the user id 10086.
        assertEquals("10086", server.lastRequest("/app/clinic_visit/list").getParam("userId"));

        // A pull on the disease's list reloads that list; the screen has no doctor.
        View diseaseList = diseaseScreen.findViewById(R.id.content_list);
        // A pull the full height of the list starts a reload.
        RecordsTestSupport.pull(diseaseList, diseaseList.getHeight());
        TestApp.waitFor(() -> server.getRequests("/app/clinic_visit/list").size() == 2);
        // The doctor list was requested only once, by the first screen.
        assertEquals(1, server.getRequests("/app/doctor/p_visit_list").size());
    }
}
