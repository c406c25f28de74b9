/*
 * Robolectric tests that drive the visit-details screen for one self-built visit against a local
 * API server, then check the request bodies, result codes and what the main screen's record folder
 * shows afterwards. setUp starts the server, stubs the consult check and opens the screen through
 * start, which replaces the shared screen and details fields. tearDown destroys whichever screen
 * is current and then stops the server. A test that reopens the screen must destroy the old
 * controller first, because only the latest one is torn down.
 */
package com.landatro.tiantanmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocStream;
import com.landatro.tiantanmrb.mr.vo.ReportClass;
import com.landatro.tiantanmrb.mr.vo.ReportType;
import com.landatro.tiantanmrb.mr.vo.ReportListWrapper;
import com.landatro.tiantanmrb.others.ui.CameraActivity;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Visit details (MRecordDetailsActivity) of a self-built visit. */
@RunWith(RobolectricTestRunner.class)
public class VisitDetailsTest {

    private ApiServer server;
    /**
     * Replaced by every start call; tearDown pauses, stops and destroys only the controller held
     * here.
     */
    private ActivityController<MRecordDetailsActivity> screen;
    private MRecordDetailsActivity details;

    @Before
    public void setUp() {
        server = RecordsTestSupport.startServer();
        // Stubbed before start, so the screen's first request already finds a reply; the first
        // test later waits for the consult line to become visible.
        server.putData("/consult/doctor/isopenaskdoctoratvisitrecord", "{\"isAskDoctor\":true}");
        // Visit type "0" is what the edit test expects to see echoed back in the update body.
        start("0");
    }

    private void start(String visitType) {
        // The visit type is spliced into the JSON, so start("2") gives the same visit as a
        // physical exam; the ids V1001 and VR1001 are the ones asserted in requests and results.
        ClinicVisitRecord visit = JSON.parseObject("{\"visitId\":\"V1001\",\"visitRecordId\":\"VR1001\",\"patientId\":\"20001\","
                + "\"hospitalNo\":\"400686320\",\"hospitalName\":\"市第一人民医院\",\"visitType\":\"" + visitType + "\",\"startDateTime\":\"2024.03.12\","
                + "\"diagnosis\":\"急性上呼吸道感染\",\"visitDept\":\"呼吸内科\",\"doctorName\":\"王芳\",\"eduationTitle\":\"主任医师\",\"dataResoure\":2}",
                ClinicVisitRecord.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MRecordDetailsActivity.class);
        intent.putExtra("clinicVisitRecord", visit);
        intent.putExtra("isVote", false);
        // setup runs create, start and resume, so the screen has already issued its first requests
        // when start returns.
        screen = Robolectric.buildActivity(MRecordDetailsActivity.class, intent).setup();
        details = screen.get();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        server.stop();
    }

    private ExpandableListAdapter reports() {
        return ((ExpandableListView) details.findViewById(R.id.expandableListView)).getExpandableListAdapter();
    }

    /** The title that the report list shows for a document. */
    private String report(int group, int child) {
        // A null convertView makes the adapter build a fresh row, so the text reflects the
        // adapter's current data rather than a recycled view.
        View row = reports().getChildView(group, child, false, null, (ExpandableListView) details.findViewById(R.id.expandableListView));
        return ((TextView) row.findViewById(R.id.tv_report_category)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /** The record folder opened afterwards: waits until it lists as many visits from the server, and gives the first. */
    private ClinicVisitRecord firstInFolder(int count) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the list request first, so the later count check cannot pass on data the
        // folder held before asking the server.
        TestApp.waitFor(() -> server.lastRequest("/app/clinic_visit/list") != null);
        ListView visits = (ListView) main.get().findViewById(R.id.lv_pulltorefreshlistview).findViewById(android.R.id.list);
        TestApp.waitFor(() -> visits.getAdapter().getCount() == count);
        ClinicVisitRecord first = (ClinicVisitRecord) visits.getAdapter().getItem(visits.getHeaderViewsCount());
        main.pause().stop().destroy();
        return first;
    }

    private void menu(int item) {
        details.findViewById(R.id.iv_menu).performClick();
        // The menu opens as a popup window, which is reached through the application shadow rather
        // than through the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    @Test
    public void showsTheVisitAddsPhotosAndSavesAnEdit() throws Exception {
        // The screen loads its reports asynchronously, so the test waits until both groups are
        // present before reading any rows.
        TestApp.waitFor(() -> reports().getGroupCount() == 2);
        assertEquals("市第一人民医院", text(R.id.tv_outpatient_hospital));
        // The doctor's name and title are joined with a slash: 王芳 and 主任医师 give "王芳/主任医师".
        assertEquals("王芳/主任医师", text(R.id.tv_outpatient_doctor));
        assertEquals("[血液]血常规", report(0, 0));
        TestApp.waitFor(() -> details.findViewById(R.id.line_consult).getVisibility() == View.VISIBLE);

        menu(R.id.edit);
        // Add photos: the camera opens for classification, and the classified photo waits to upload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both the permission and the camera feature are granted, so the screen takes the camera
        // path and starts CameraActivity.
        shadowOf(details.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        details.findViewById(R.id.iv_camera).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(details).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(AppConstants.ACTION_TYPE_CLASSIFY_FORWARD, camera.getStringExtra(AppConstants.KEY_ACTION_TYPE));
        File photo = new File(details.getCacheDir(), "p1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 JPEG is written so that the path points to a real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new ReportClassifyHelper(details).insert(photo.getPath(), "1", "检验", "血液", "血液"); // as the classify screen keeps a tag
        // The classified path list is saved where the screen reads it; the pause and resume below
        // is what brings the photo into the list.
        CacheUtils.saveClassifyPhotoPathList(details, new ArrayList<>(Arrays.asList(photo.getPath())));
        screen.pause().resume();
        assertEquals(2, reports().getChildrenCount(0));
        // A pending photo is listed second in group 0, with its tag and a suffix marking it as not
        // yet uploaded.
        assertEquals("图片_血液检验_待上传", report(0, 1));

        // Hospital and diagnosis come back from their choosers; the doctor is typed.
        details.findViewById(R.id.rl_outpatient_hospital).performClick();
        // The hospital chooser's result arrives with RESULT_OK, carrying both the hospital number
        // and its name.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("hospitalNo", "400686321").putExtra("hospitalName", "市中心医院"));
        details.findViewById(R.id.ll_expandablelayout_header).performClick();
        // The diagnosis chooser's list is returned with 4151 as its result code.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), 4151,
                new Intent().putStringArrayListExtra("resultList", new ArrayList<>(Arrays.asList("支气管炎", "咽炎"))));
        ((EditText) details.findViewById(R.id.tv_outpatient_doctor)).setText("李明");
        details.findViewById(R.id.tv_commit_edit).performClick();

        TestApp.waitFor(details::isFinishing);
        JSONObject body = (JSONObject) server.lastRequest("/app/clinic_visit/update").getJsonBody();
        assertEquals("VR1001", body.getString("visitRecordId"));
        assertEquals("400686321", body.getString("hospitalNo"));
        assertEquals("市中心医院", body.getString("hospitalName"));
        // The two chosen diagnoses are joined with a comma: ["支气管炎", "咽炎"] becomes "支气管炎,咽炎".
        assertEquals("支气管炎,咽炎", body.getString("diagnosis"));
        assertEquals("李明", body.getString("doctorName"));
        assertEquals("0", body.getString("visitType"));
        assertEquals(8193, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        // The result hands the pending photo paths back to the caller instead of uploading them
        // from this screen.
        assertEquals(Arrays.asList(photo.getPath()), result.getStringArrayListExtra("fileList"));
        assertEquals("V1001", result.getStringExtra("visitId"));
        // Two is the adapter count the folder must reach; its first visit shows the diagnosis as
        // updated on the server.
        assertEquals("支气管炎,咽炎", firstInFolder(2).getDiagnosis());

        // The record folder, which started the details, uploads the photo and counts it in the visit's row and in 分类; the
        // visit opened again lists it, and the report viewer, started with it as the details start it before Android 5, gets
        // the picture that was sent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof MrFragment) {
                // The details screen's own result, code 8193 with its file list, is fed to the
                // record fragment under request code 8213, as if it came back from the details
                // screen.
                page.onActivityResult(8213, 8193, result);
            }
        }
        TestApp.waitFor(() -> server.lastRequest("/app/clinic_visit/updateImgs") != null);
        // The field name "doucuments" is read exactly as it appears in the body; the first
        // document's data is kept to compare with what the viewer later receives.
        String sent = ((JSONObject) server.lastRequest("/app/clinic_visit/updateImgs").getJsonBody()).getJSONArray("doucuments").getJSONObject(0).getString("doc");
        // The folder is rebuilt as it reloads, so each step is null-checked until the first
        // visit's icon string counts two examine and one inspect.
        TestApp.waitFor(() -> {
            View folder = main.get().findViewById(R.id.lv_pulltorefreshlistview);
            ListView visits = folder == null ? null : (ListView) folder.findViewById(android.R.id.list);
            return visits != null && visits.getAdapter() != null && visits.getAdapter().getCount() > visits.getHeaderViewsCount()
                    && "examine:2,inspect:1".equals(((ClinicVisitRecord) visits.getAdapter().getItem(visits.getHeaderViewsCount())).getIcons());
        });
        main.get().findViewById(R.id.rb_classify).performClick();
        // Waits for both the classify view and its report-type request before the category list is
        // read.
        TestApp.waitFor(() -> main.get().findViewById(R.id.ptr_expandableListview) != null && server.lastRequest("/app/doc/get_report_type") != null);
        ExpandableListView categories = (ExpandableListView) main.get().findViewById(R.id.ptr_expandableListview).findViewById(android.R.id.list);
        TestApp.waitFor(() -> categories.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(2, ((ReportType) categories.getExpandableListAdapter().getGroup(0)).getReportTypeCount().intValue());
        // The blood class under the first category counts both the existing report and the
        // uploaded photo.
        assertEquals(2, ((ReportClass) categories.getExpandableListAdapter().getChild(0, 0)).getReportClassCount().intValue()); // 血液
        main.pause().stop().destroy();
        // The old screen is destroyed before start replaces it, so tearDown only has to destroy
        // the reopened one.
        screen.pause().stop().destroy();
        start("0");
        TestApp.waitFor(() -> reports().getGroupCount() == 2 && reports().getChildrenCount(0) == 2);
        // Once uploaded, the photo is listed without the pending-upload suffix.
        assertEquals("图片_血液检验", report(0, 1));
        Intent view = new Intent(RuntimeEnvironment.getApplication(), DiagnoseReportScanActivity.class)
                .putExtra("docIndexes", new ArrayList<>(Arrays.asList(((ReportListWrapper) reports().getGroup(0)).getDocIndexs().get(1))));
        DiagnoseReportScanActivity viewer = Robolectric.buildActivity(DiagnoseReportScanActivity.class, view).setup().get();
        // The fragment fills its docStreams field asynchronously, so the test reads it
        // reflectively once it is no longer null.
        TestApp.waitFor(() -> ReflectionHelpers.getField(viewer.getSupportFragmentManager().getFragments().get(0), "docStreams") != null);
        List<DocStream> pages = ReflectionHelpers.getField(viewer.getSupportFragmentManager().getFragments().get(0), "docStreams");
        assertEquals(sent, pages.get(0).getReportValue());
    }

    @Test
    public void deletesTheVisit() {
        menu(R.id.delete);
        // Delete asks for confirmation in an alert dialog; only its positive button sends the
        // request.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(details::isFinishing);
        assertEquals("VR1001", server.lastRequest("/app/clinic_visit/delete").getParam("visitRecordId"));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The user id sent with the delete is the logged-in user's, 10086.
        assertTrue(server.lastRequest("/app/clinic_visit/delete").getParam("userId").equals("10086"));
        // After the delete the folder lists one entry, whose first visit is VR1002.
        assertEquals("VR1002", firstInFolder(1).getVisitRecordId());
    }

    @Test
    public void aPhysicalExamVisitIsSavedWithItsType() {
        // The screen opened in setUp is destroyed before a physical-exam visit replaces it.
        screen.pause().stop().destroy();
        start("2");
        // Visit type "2" is shown as 体检.
        assertEquals("体检", text(R.id.tv_visit_type));
        menu(R.id.edit);
        // The update reply is stubbed before the commit click, so the screen finds it when it
        // saves.
        server.putData("/app/clinic_visit/update", "{\"visitId\":\"V1001\",\"hospitalNo\":\"400686320\"}");
        details.findViewById(R.id.tv_commit_edit).performClick();
        TestApp.waitFor(details::isFinishing);
        // Saving without edits still sends the visit type unchanged.
        assertEquals("2", ((JSONObject) server.lastRequest("/app/clinic_visit/update").getJsonBody()).getString("visitType"));
    }
}
