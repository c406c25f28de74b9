/*
 * Tests DiagnoseReportScanActivity, which pages through a visit's documents. setUp puts the app on
 * mobile data, gives the server an HTML report and the visit's report groups, and starts the
 * viewer on two documents: an image document and an HTML prescription. The first test
 * reclassifies, shares, shows HTML and deletes. It checks the visit details screen, rebuilt
 * through visitReports, against each server change. The second test restarts the viewer in the
 * per-type mode, where documents load 20 to a page and a later page loads when shown.
 */
package com.landatro.tiantanmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.ReportListWrapper;
import com.landatro.tiantanmrb.others.ui.ShareManageActivity;
import com.landatro.tiantanmrb.others.vo.ShareRecord;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The report viewer (DiagnoseReportScanActivity) paging through the documents of a visit. */
@RunWith(RobolectricTestRunner.class)
public class ReportViewerTest {

    private ApiServer server;
    /**
     * Replaced by start(); tearDown destroys whichever screen was built last.
     */
    private ActivityController<DiagnoseReportScanActivity> screen;
    private DiagnoseReportScanActivity viewer;

    @Before
    public void setUp() {
        server = RecordsTestSupport.startServer();
        // On mobile data, which counts as online as Wi-Fi does.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        // Stored as JSON text, so the server answers with a quoted HTML string.
        server.putData("/app/doc/get_report_html", JSON.toJSONString("<html><head><title>处方</title></head><body>阿莫西林 0.5g</body></html>"));
        // The image document: a jpg with rowkey "rk-5001", which page 1 streams, and docId "D1",
        // which the reclassify, share and delete requests carry.
        String photo = "{\"docId\":\"D1\",\"patientId\":\"20001\",\"docRowkey\":\"rk-5001\",\"hospitalNo\":\"400686320\",\"visitId\":\"V1001\","
                + "\"reportType\":\"1\",\"reportName\":\"血常规\",\"reportNo\":\"R5001\",\"fileType\":\"jpg\",\"resourceFlag\":1,\"existFlag\":1,\"dataResource\":2}";
        // The server keeps the photo in its visit's 检验 group, beside a hospital report.
        server.putData("/app/doc/select_by_visit?visitId=V1001", "[{\"reportType\":\"1\",\"reportTypeName\":\"检验\",\"docIndexs\":[" + photo + "]},"
                + "{\"reportType\":\"2\",\"reportTypeName\":\"检查\",\"docIndexs\":[{\"docId\":\"DOC5002\",\"reportType\":\"2\",\"reportName\":\"胸部X线片\",\"existFlag\":1}]}]");
        // Page 0 is the image document and page 1 the prescription, whose reportNo "R5002" keys
        // the HTML request.
        ArrayList<DocIndex> docs = new ArrayList<>(JSON.parseArray("[" + photo + ","
                + "{\"docId\":\"D2\",\"patientId\":\"20001\",\"hospitalNo\":\"400686320\",\"visitId\":\"V1001\","
                + "\"reportType\":\"5\",\"reportName\":\"处方\",\"reportNo\":\"R5002\",\"existFlag\":2,\"dataResource\":1}]", DocIndex.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagnoseReportScanActivity.class);
        // With enterflag 0 the viewer pages through the given docIndexes, starting at currentPos
        // 0.
        intent.putExtra("enterflag", 0);
        intent.putExtra("docIndexes", docs);
        intent.putExtra("currentPos", 0);
        // Enables the delete button used at the end of the first test.
        intent.putExtra(AppConstants.DELETE_ENABLED_KEY, true);
        start(intent);
    }

    private void start(Intent intent) {
        screen = Robolectric.buildActivity(DiagnoseReportScanActivity.class, intent).setup();
        viewer = screen.get();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        server.stop();
    }

    /**
     * Registers a package under this name so the share popup finds the app installed.
     */
    private static void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(new byte[]{1})}; // not the vendor's: the real WeChat SDK refuses to hand it the message
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The visit's report groups as its details screen loads them again, once it shows as many. */
    private static ExpandableListAdapter visitReports(int groups) {
        // The same visit V1001 whose report groups the server serves in setUp.
        ClinicVisitRecord visit = JSON.parseObject("{\"visitId\":\"V1001\",\"patientId\":\"20001\",\"hospitalNo\":\"400686320\",\"visitType\":\"0\",\"doctorId\":\"D301\",\"dataResoure\":2}", ClinicVisitRecord.class);
        MRecordDetailsActivity details = Robolectric.buildActivity(MRecordDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MRecordDetailsActivity.class).putExtra("clinicVisitRecord", visit)).setup().get();
        ExpandableListAdapter reports = ((ExpandableListView) details.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        // The group count is how the test tells that the details screen reflects the server's
        // latest change.
        TestApp.waitFor(() -> reports.getGroupCount() == groups);
        return reports;
    }

    /**
     * Opens the share popup from the title's right button and taps one entry, read from the
     * application's latest popup window.
     */
    private void share(int item) {
        viewer.findViewById(R.id.title_btn_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void pagesDocumentsShowsHtmlReclassifiesSharesAndDeletes() {
        // Page 1: the document's images.
        TestApp.waitFor(() -> server.lastRequest("/app/doc/stream_array") != null
                && ((ViewGroup) viewer.findViewById(R.id.ll_list)).getChildCount() == 1);
        assertEquals("rk-5001", server.lastRequest("/app/doc/stream_array").getParam("docrowkey"));
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.page_pos)).getText().toString());

        // Reclassified as pathology on the server: the visit lists it in that group from then on.
        viewer.findViewById(R.id.btn_classify).performClick();
        ((CheckBox) viewer.findViewById(R.id.cb_pathology)).setChecked(true);
        // The label waited on is the new type; reportType "4" is what the pathology checkbox sends
        // for docId "D1".
        TestApp.waitFor(() -> "图片_病理".equals(((TextView) viewer.findViewById(R.id.tv_report_type)).getText().toString()));
        assertEquals("4", server.lastRequest("/app/clinic_visit/updateImgReportType").getParam("reportType"));
        assertEquals("D1", server.lastRequest("/app/clinic_visit/updateImgReportType").getParam("docIndexId"));
        // After reclassifying, the visit shows two groups, and the second, 病理, holds D1.
        ReportListWrapper pathology = (ReportListWrapper) visitReports(2).getGroup(1);
        assertEquals("病理", pathology.getReportTypeName());
        assertEquals("D1", pathology.getDocIndexs().get(0).getDocId());

        // Shared to WeChat (the real SDK) and QQ (the stand-in); each share is recorded.
        installed("com.tencent.mm");
        installed("com.tencent.mobileqq");
        share(R.id.tv_share_weixin);
        TestApp.waitFor(() -> server.lastRequest("/app/shareCtrl/add_share_record") != null);
        JSONObject record = (JSONObject) server.lastRequest("/app/shareCtrl/add_share_record").getJsonBody();
        // This entry records share_plat "1" with the doc id, and the share URL is checked not to
        // contain "&reportName=1".
        assertEquals("1", record.getString("share_plat"));
        assertEquals("D1", record.getString("doc_index_id"));
        assertTrue(!record.getString("share_url").contains("&reportName=1"));
        share(R.id.tv_share_qq);
        // Waits by count, since the last request already exists from the first share.
        TestApp.waitFor(() -> server.getRequests("/app/shareCtrl/add_share_record").size() == 2);
        assertEquals("3", ((JSONObject) server.lastRequest("/app/shareCtrl/add_share_record").getJsonBody()).getString("share_plat"));
        ShareManageActivity shares = Robolectric.buildActivity(ShareManageActivity.class).setup().get();
        ExpandableListView shared = ((PullToRefreshExpandableListView) shares.findViewById(R.id.ptr_expandableListview)).getRefreshableView();
        // The share list shows three groups, headed by today's date formatted as yyyy-MM-dd.
        TestApp.waitFor(() -> shared.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shared.getExpandableListAdapter().getGroup(0));
        ShareRecord listed = (ShareRecord) shared.getExpandableListAdapter().getChild(0, 0);
        // The listed share carries the reclassified name "图片_病理".
        assertEquals("图片_病理", listed.getReport_name());
        assertEquals("张伟", listed.getPatient_name());

        // Page 2: an HTML report.
        ((ViewPager) viewer.findViewById(R.id.vp_diagnose_report_scan)).setCurrentItem(1);
        // The HTML request is sent only when page 2 is shown; it carries the second document's
        // reportNo and rarFlag "0".
        TestApp.waitFor(() -> server.lastRequest("/app/doc/get_report_html") != null);
        assertEquals("R5002", server.lastRequest("/app/doc/get_report_html").getParam("reportNo"));
        assertEquals("0", server.lastRequest("/app/doc/get_report_html").getParam("rarFlag"));
        WebView page = (WebView) ((ViewGroup) viewer.findViewById(R.id.vp_diagnose_report_scan)).getChildAt(1).findViewById(R.id.wv_h5);
        // The page content arrives asynchronously, so the test reads it from the WebView shadow's
        // last loadDataWithBaseURL call.
        TestApp.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("阿莫西林 0.5g"));
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.page_pos)).getText().toString());

        // Back on page 1, the self-built document is deleted; the caller learns of the change.
        ((ViewPager) viewer.findViewById(R.id.vp_diagnose_report_scan)).setCurrentItem(0);
        viewer.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With D1 deleted, one page is left, so the label goes to "1/1".
        TestApp.waitFor(() -> "1/1".equals(((TextView) viewer.findViewById(R.id.page_pos)).getText().toString()));
        assertEquals("D1", server.lastRequest("/app/clinic_visit/deleteImg").getParam("docIndexId"));
        // With the image document gone, the visit shows one group, 检查.
        assertEquals("检查", ((ReportListWrapper) visitReports(1).getGroup(0)).getReportTypeName());
        viewer.findViewById(R.id.title_btn_left).performClick();
        // Leaving by the title's left button sets result code 4129 with RESULT_CHANGED true.
        assertEquals(4129, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra(AppConstants.RESULT_CHANGED, false));
    }

    @Test
    public void aVisitsReportsBeyondTheFirstTwentyLoadWhenTheirPageIsShown() {
        // The viewer from setUp is destroyed first, so only the new one sends requests.
        screen.pause().stop().destroy();
        StringBuilder page1 = new StringBuilder("{\"currentPage\":1,\"content\":[");
        // Page 1 holds exactly 20 documents, L1 to L20, and page 2 holds L21. With reportCount 21
        // the pager has 21 pages while only 20 documents are loaded.
        for (int i = 1; i <= 20; i++) {
            page1.append(i > 1 ? "," : "").append("{\"docId\":\"L").append(i).append("\",\"reportType\":\"1\",\"existFlag\":1,\"dataResource\":1}");
        }
        server.putData("/app/doc/select_by_report_type?currentPage=1", page1.append("]}").toString());
        server.putData("/app/doc/select_by_report_type?currentPage=2", "{\"currentPage\":2,\"content\":[{\"docId\":\"L21\",\"reportType\":\"1\",\"existFlag\":1,\"dataResource\":1}]}");
        ClinicVisitRecord visit = JSON.parseObject("{\"visitId\":\"V1001\",\"patientId\":\"20001\",\"hospitalNo\":\"400686320\"}", ClinicVisitRecord.class);
        // With enterflag 2 the viewer loads the visit's documents of reportType "1" page by page,
        // instead of taking them from the intent.
        start(new Intent(RuntimeEnvironment.getApplication(), DiagnoseReportScanActivity.class)
                .putExtra("enterflag", 2).putExtra("reportType", "1").putExtra("reportCount", 21).putExtra("clinicVisitRecord", visit));
        TextView position = (TextView) viewer.findViewById(R.id.page_pos);
        TestApp.waitFor(() -> "1/21".equals(position.getText().toString()));
        ((ViewPager) viewer.findViewById(R.id.vp_diagnose_report_scan)).setCurrentItem(20); // a page not loaded yet
        // Showing index 20, the 21st page, asks for page 2 of the type. A count of 2 means one
        // request for page 1 and one for page 2.
        TestApp.waitFor(() -> server.getRequests("/app/doc/select_by_report_type").size() == 2);
        assertEquals("2", server.lastRequest("/app/doc/select_by_report_type").getParam("currentPage"));
        assertEquals("V1001", server.lastRequest("/app/doc/select_by_report_type").getParam("visitId"));
        // The label reaches "21/21" once L21 arrives, and the title shows the type name 检验.
        TestApp.waitFor(() -> "21/21".equals(position.getText().toString()) && "检验".equals(((TextView) viewer.findViewById(R.id.title_txt)).getText().toString()));
    }
}
