/*
 * Tests the physical exam screens against four answers the server is given: summary, advice, item
 * results and the scanned report. PhysicalExaminationActivity takes a visit-type "2" record from
 * its intent and shows summary and advice lists as pager pages. A summary row opens
 * PhysicalItemDetailsActivity, and the header opens PhysicalExaminationScanActivity, which pages
 * through the report's images and records a share. row() renders one list row through its adapter,
 * the way the list would draw it, and reads its text.
 */
package com.landatro.tiantanmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A physical exam (visit type 2): its summary, health advice, item details and scanned report. */
@RunWith(RobolectricTestRunner.class)
public class PhysicalExamTest {

    /**
     * Started in setUp and stopped in tearDown; each test reads its recorded requests.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = RecordsTestSupport.startServer();
        // The summary item carries testAppId "T1", which the details screen later sends to get its
        // results.
        server.putData("/app/medicalCheckup/get_medical_summary", "[{\"eid\":\"E1\",\"testAppId\":\"T1\",\"divisionName\":\"检验科\","
                + "\"divisionSummary\":\"血糖偏高\",\"displayType\":\"1\"}]");
        // One advice item; the advice list shows its remark and examSuggest joined into one
        // numbered line.
        server.putData("/app/medicalCheckup/get_medical_suggest", "[{\"remark\":\"血糖偏高\",\"examSuggest\":\"控制饮食，复查\"}]");
        server.putData("/app/medicalCheckup/get_medical_result", "[{\"testItemName\":\"空腹血糖\",\"printValue\":\"6.8\",\"unit\":\"mmol/L\"}]");
        // Two image rowkeys give the scan screen two pages, read as "1/2" and "2/2".
        server.putData("/app/medicalCheckup/get_medical_report", "{\"hospitalNo\":\"400686320\",\"resourceFlag\":\"1\","
                + "\"docrowkeyList\":[{\"IMG_ROWKEY\":\"pe-1\"},{\"IMG_ROWKEY\":\"pe-2\"}]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the row fresh with a null convertView. Summary and result rows show their text in
     * tv_des and advice rows in tv_health_advice, so whichever one exists is read.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView text = (TextView) (row.findViewById(R.id.tv_des) != null ? row.findViewById(R.id.tv_des) : row.findViewById(R.id.tv_health_advice));
        return text.getText().toString();
    }

    @Test
    public void showsTheSummaryAdviceDetailsAndTheScannedReport() {
        // The test expects the record's nextOfKen value as the summary request's idNo and its
        // relationship value as the advice request's patientName.
        ClinicVisitRecord exam = JSON.parseObject("{\"visitId\":\"V3001\",\"patientId\":\"20001\",\"hospitalNo\":\"400686320\",\"hospitalName\":\"市第一人民医院\","
                + "\"visitType\":\"2\",\"startDateTime\":\"2024.01.08\",\"diagnosis\":\"年度体检\",\"nextOfKen\":\"110105198503074512\",\"relationship\":\"张伟\"}",
                ClinicVisitRecord.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicalExaminationActivity.class).putExtra("clinicVisitRecord", exam);
        PhysicalExaminationActivity screen = Robolectric.buildActivity(PhysicalExaminationActivity.class, intent).setup().get();
        assertEquals("年度体检", ((TextView) screen.findViewById(R.id.tv_physical_name)).getText().toString());
        assertEquals("市第一人民医院", ((TextView) screen.findViewById(R.id.tv_physical_hospital)).getText().toString());

        // The pager's children are the page views, with summary at index 0 and advice at 1.
        ViewGroup pages = (ViewGroup) screen.findViewById(R.id.vp_viewPager);
        TestApp.waitFor(() -> server.lastRequest("/app/medicalCheckup/get_medical_summary") != null
                && server.lastRequest("/app/medicalCheckup/get_medical_suggest") != null);
        ListView summary = (ListView) pages.getChildAt(0).findViewById(R.id.list_view);
        ListView advice = (ListView) pages.getChildAt(1).findViewById(R.id.list_view);
        // One item from the server gives two rows in each list, one for the item and one for its
        // tip, as the existing comment notes.
        TestApp.waitFor(() -> summary.getAdapter().getCount() == 2 && advice.getAdapter().getCount() == 2); // each with its tip
        assertEquals("110105198503074512", server.lastRequest("/app/medicalCheckup/get_medical_summary").getParam("idNo"));
        assertEquals("张伟", server.lastRequest("/app/medicalCheckup/get_medical_suggest").getParam("patientName"));
        assertEquals("血糖偏高", row(summary, 0));
        // Advice rows are numbered from 1 and join remark and examSuggest with a full-width colon.
        assertEquals("1. 血糖偏高：控制饮食，复查", row(advice, 0));

        // An item of the summary opens its details.
        summary.performItemClick(null, 0, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        PhysicalItemDetailsActivity item = Robolectric.buildActivity(PhysicalItemDetailsActivity.class, details).setup().get();
        ListView results = (ListView) item.findViewById(R.id.list_view);
        TestApp.waitFor(() -> results.getAdapter().getCount() == 1);
        // testAppId comes from the clicked summary item.
        assertEquals("T1", server.lastRequest("/app/medicalCheckup/get_medical_result").getParam("testAppId"));
        // printValue and unit are joined with no space between them.
        assertEquals("6.8mmol/L", row(results, 0));

        // The header opens the scanned report, which pages through its images and can be shared.
        screen.findViewById(R.id.rl_pagerHeader).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        PhysicalExaminationScanActivity report = Robolectric.buildActivity(PhysicalExaminationScanActivity.class, scan).setup().get();
        Button page = (Button) report.findViewById(R.id.btn_page);
        // The label waits on the report answer; two rowkeys make the total 2.
        TestApp.waitFor(() -> "1/2".equals(page.getText().toString()));
        ((ViewPager) report.findViewById(R.id.vp_viewPager)).setCurrentItem(1);
        // Moving to page index 1 updates the label at once, with no wait.
        assertEquals("2/2", page.getText().toString());
        // A package of this name is installed before the share popup opens, so the popup can offer
        // the tv_share_qq entry used below.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        report.findViewById(R.id.title_btn_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_qq).performClick();
        TestApp.waitFor(() -> server.lastRequest("/app/shareCtrl/add_share_record") != null);
        JSONObject record = (JSONObject) server.lastRequest("/app/shareCtrl/add_share_record").getJsonBody();
        // This entry records share_plat "3", and the exam's visit id is sent as doc_index_id.
        assertEquals("3", record.getString("share_plat"));
        assertEquals("V3001", record.getString("doc_index_id"));
    }
}
