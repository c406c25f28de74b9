/*
 * Runs the new-record flow end to end under Robolectric against the test API server. setUp starts
 * the server, waits for the dictionary sync to fill the hospitals and diseases, and builds the
 * main screen. The test then goes through NewMedicineActivity, its hospital and diagnosis choosers
 * and a photo that is already classified, and checks the create request, the reloaded visit list
 * and the image upload. Robolectric only records started activities, so each later screen is built
 * from the intent the screen before it started. Each result goes back to its caller through
 * receiveResult, matched to that same intent.
 */
package com.landatro.tiantanmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.DictSyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** A new record (NewMedicineActivity with its hospital and diagnosis choosers), created from the record folder. */
@RunWith(RobolectricTestRunner.class)
public class NewRecordTest {

    /**
     * Shared by setUp, the test and tearDown; the assertions read the requests it records.
     */
    private ApiServer server;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() {
        server = RecordsTestSupport.startServer();
        // the hospitals and diseases come with the app's dictionary sync, as after the start
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        // The choosers read hospitals and diseases from the local database, so the main screen is
        // built only after the sync has put rows in both tables.
        DictSyncManager.getInstance(RuntimeEnvironment.getApplication()).checkDictUpdates();
        TestApp.waitFor(() -> !db.getDiseases().isEmpty() && !db.getPartnerHospitalInfos().isEmpty());
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        mainScreen.pause().stop().destroy();
        server.stop();
    }

    /** Starts the screen that the activity started last, as the system would. */
    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Checks that the started intent targets the expected screen before building it, so the
        // test fails at the wrong screen rather than somewhere later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aRecordWithPhotosIsCreatedAndItsPhotosUploadWithTheirClassification() throws Exception {
        MainActivity main = mainScreen.get();
        // The add button is pressed only after the folder has asked for its first list, so the
        // reload checked later comes after that first load.
        TestApp.waitFor(() -> server.lastRequest("/app/clinic_visit/list") != null);
        main.findViewById(R.id.titleBar_add).performClick();
        // This intent builds the record screen and later pairs the record's result with the
        // folder's request in receiveResult.
        Intent newRecord = shadowOf(main).getNextStartedActivity();
        ActivityController<NewMedicineActivity> recordScreen = Robolectric.buildActivity(NewMedicineActivity.class, newRecord).setup();
        NewMedicineActivity record = recordScreen.get();
        // This choice gives the visitType "2" asserted on the create request.
        record.findViewById(R.id.rb_healthy_test).performClick();

        record.findViewById(R.id.hospital_layout).performClick();
        Intent chooseHospital = shadowOf(record).getNextStartedActivity();
        ChooseHospitalActivity hospitals = open(ChooseHospitalActivity.class, chooseHospital);
        ((ListView) hospitals.findViewById(R.id.common_use_hospital)).performItemClick(null, 0, 0); // the partner hospital
        // The chooser's result code and intent are handed back to the record screen, paired with
        // the intent it started.
        shadowOf(record).receiveResult(chooseHospital, shadowOf(hospitals).getResultCode(), shadowOf(hospitals).getResultIntent());

        record.findViewById(R.id.rl_diagonse_result).performClick();
        Intent chooseDiagnosis = shadowOf(record).getNextStartedActivity();
        DiagnoseResultActivity diagnoses = open(DiagnoseResultActivity.class, chooseDiagnosis);
        // The public tag list holds 4 diseases once loaded, and the search below is run only after
        // that.
        TestApp.waitFor(() -> ((ListView) diagnoses.findViewById(R.id.lv_taggroup_public)).getAdapter().getCount() == 4);
        ((SearchView) diagnoses.findViewById(R.id.search_view)).setQuery("gxy", false); // by input code
        ((ListView) diagnoses.findViewById(R.id.sv_list)).performItemClick(null, 0, 0);
        ((SearchView) diagnoses.findViewById(R.id.search_view)).setQuery("偏头痛", false); // not in the list: created
        ((ListView) diagnoses.findViewById(R.id.sv_list)).performItemClick(null, 0, 0);
        // Confirms the two diagnoses; they are joined with a comma in the order chosen, which
        // gives "高血压,偏头痛" in the create request, the list item and the upload.
        diagnoses.findViewById(R.id.title_btn_right).performClick();
        shadowOf(record).receiveResult(chooseDiagnosis, shadowOf(diagnoses).getResultCode(), shadowOf(diagnoses).getResultIntent());

        ((EditText) record.findViewById(R.id.et_visit_doctor)).setText("王芳");
        // A photo classified as a CT examination, as MrClassifyActivity leaves it.
        File photo = new File(record.getCacheDir(), "p1.jpg");
        // A real 8x8 JPEG gives the upload file bytes to encode, so the doc field checked at the
        // end is not empty.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Stores the classification row under the photo path: report type "2", type name "检查",
        // class "CT". The upload sends these as reportType, reportTypeName and reportClassName.
        new ReportClassifyHelper(record).insert(photo.getPath(), "2", "检查", "", "CT");
        // The record screen takes its photos from this cached path list, the list the classifier
        // saves on confirm.
        CacheUtils.saveClassifyPhotoPathList(record, new ArrayList<>(Arrays.asList(photo.getPath())));
        // The pause and resume come after the list is saved, so the screen has taken in the photo
        // before saving.
        recordScreen.pause().resume();
        record.findViewById(R.id.title_btn_right).performClick();

        // Waits for the record screen to finish after saving, then reads the create request it
        // sent.
        TestApp.waitFor(record::isFinishing);
        JSONObject created = (JSONObject) server.lastRequest("/app/clinic_visit/create").getJsonBody();
        assertEquals("2", created.getString("visitType"));
        assertEquals("400686320", created.getString("hospitalNo"));
        assertEquals("市第一人民医院", created.getString("hospitalName"));
        assertEquals("高血压,偏头痛", created.getString("diagnosis"));
        assertEquals("王芳", created.getString("doctorName"));
        // The folder gets this same result code in the receiveResult call below.
        assertEquals(8195, shadowOf(record).getResultCode());

        // The folder's reload lists the new visit after the two of the server, and the folder uploads its photos.
        shadowOf(main).receiveResult(newRecord, 8195, shadowOf(record).getResultIntent());
        ListView visits = (ListView) main.findViewById(R.id.lv_pulltorefreshlistview).findViewById(android.R.id.list);
        // The count of 3 is the server's two visits plus the new one.
        TestApp.waitFor(() -> visits.getAdapter().getCount() == 3);
        // Header views come before the visits in the adapter, so the third visit sits at the
        // header count plus 2.
        ClinicVisitRecord added = (ClinicVisitRecord) visits.getAdapter().getItem(visits.getHeaderViewsCount() + 2);
        assertEquals("高血压,偏头痛", added.getDiagnosis());
        // The upload comes after the reload and is awaited on its own. Its visitId has to match
        // the id the reloaded list gives the new visit.
        TestApp.waitFor(() -> server.lastRequest("/app/clinic_visit/updateImgs") != null);
        JSONObject upload = (JSONObject) server.lastRequest("/app/clinic_visit/updateImgs").getJsonBody();
        JSONObject doc = upload.getJSONArray("doucuments").getJSONObject(0);
        assertEquals(added.getVisitId(), doc.getString("visitId"));
        assertEquals("2", doc.getString("reportType"));
        assertEquals("检查", doc.getString("reportTypeName"));
        assertEquals("CT", doc.getString("reportClassName"));
        assertEquals("1", doc.getString("fileType"));
        assertTrue(doc.getString("doc").length() > 0);
        assertEquals("高血压,偏头痛", upload.getString("diagnosis"));
    }
}
