/*
 * Shows one clinic visit record taken from the launching Intent and lets the user edit, save or
 * delete it through HTTP calls. onCreate fills the header views from the record and starts
 * fetchReports, which replaces reportGroups with the server's report groups and shows them through
 * reportAdapter in an ExpandableListView. Each onResume merges the local photo paths from
 * CacheUtils into the same reportGroups through addLocalReports, which also rebuilds the flat
 * docIndexes list that the child-click handler indexes into. The MrOperatePopup menu switches on
 * edit mode, and pickers and child activities write their choices into the views and their tags,
 * which saveRecord reads back. EventBus is registered in onCreate and unregistered in onDestroy.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.common.enums.VisitType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.popup.DatePickerPopup;
import com.landatro.tiantanmrb.common.popup.DeptPickerPopup;
import com.landatro.tiantanmrb.common.popup.MrOperatePopup;
import com.landatro.tiantanmrb.common.popup.PhotoSelectPopup;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.ExpandableLayout;
import com.landatro.tiantanmrb.mr.adapter.ReportListAdapter;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.CustomDocInfo;
import com.landatro.tiantanmrb.mr.vo.CustomMrInfo;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.ReportListWrapper;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.KeyboardUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 门诊病历详情
 */
public class MRecordDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Root layout, used as the anchor for every popup shown at the bottom of the page.
     */
    private LinearLayout pageLayout;
    private TextView outpatientDateText;
    private TextView diagnoseResultView;

    private ExpandableLayout expandableLayout;
    private ExpandableListView reportListView;
    private ReportListAdapter reportAdapter;
    /**
     * Report groups parsed from the server response, with local photo entries appended later. It
     * is null until fetchReports gets its first response, and the adapter is given this same list.
     */
    private List<ReportListWrapper> reportGroups;
    /**
     * Flat copy of every DocIndex in reportGroups, in group order and then child order.
     * refreshReports and addLocalReports rebuild it, and the child-click handler turns a group and
     * child position into an index into it.
     */
    private ArrayList<DocIndex> docIndexes;

    private ImageView navBackIcon;

    private TextView visitTypeText;
    private TextView visitDateText;
    private TextView visitDateTitle;
    private TextView hospitalText;
    private TextView officeText;
    private EditText doctorEdit;
    private TextView outHospitalDateTitle;
    private TextView outHospitalDateText;
    /**
     * Save action. Its clickable state also tells onClick whether edit mode is on: onEdit makes it
     * clickable, and so do both a failed and a successful save.
     */
    private TextView commitEditText;

    private ImageView menuIcon;
    /**
     * Created on the first menu tap and reused after that.
     */
    private MrOperatePopup menuPopup;
    private ImageView cameraIcon;

    private LinearLayout expandHeaderLayout;// 诊断结果
    private RelativeLayout visitTypeLayout;
    private RelativeLayout visitDateLayout;
    private RelativeLayout outHospitalDateLayout;
    private RelativeLayout outpatientHospitalLayout;
    private RelativeLayout outpatientOfficeLayout;
    private RelativeLayout satisfactionLayout;// 满意度评价
    private LinearLayout consultLayout;
    private TextView consultText;

    private PhotoSelectPopup cameraPopup;

    /**
     * Set from the report scan result under request code 8214. When true, leaving with the back
     * icon reports RESULT_OK.
     */
    private boolean needRefresh;// 添加影像报告返回处理
    /**
     * Paths that the report scan screen reported as deleted. refreshReports drops them from
     * localFilePaths so those photos are not added back.
     */
    private ArrayList<String> deletedFilePaths;// 删除影像报告
    /**
     * The "name/title" text built once in showRecordDetails. saveRecord sends doctorName only when
     * the edited name differs from this text.
     */
    String doctorDisplayName = "";
    /**
     * Every local photo path seen so far, with no duplicates. It is returned as "fileList" after a
     * save, and when it is non-empty the customMrInfo result is filled.
     */
    private ArrayList<String> localFilePaths = new ArrayList<String>();

    private ClinicVisitRecord clinicVisitRecord;
    /**
     * Read from the Intent extras. It decides whether the satisfaction row is visible.
     */
    private boolean isVote;
    /**
     * Diagnosis list returned by DiagnoseResultActivity. It is null until that screen first
     * returns one, and it is handed back to that screen when it is opened again.
     */
    private ArrayList<String> diagnoseResults;
    private String diagnoseResultText;

    /**
     * Wait dialog. It is created lazily when the first save request starts and then reused.
     */
    private CustomDialog loadingDialog;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mrecord_details;
    }

    @Override
    public void initViews2() {
        pageLayout = (LinearLayout) findViewById(R.id.page_layout);

        outpatientDateText = (TextView) findViewById(R.id.tv_outpatient_date);
        diagnoseResultView = (TextView) findViewById(R.id.tv_diagnose_result);

        expandableLayout = (ExpandableLayout) findViewById(R.id.expandablelayout);
        reportListView = (ExpandableListView) findViewById(R.id.expandableListView);

        navBackIcon = (ImageView) findViewById(R.id.iv_nav_back);

        visitTypeText = (TextView) findViewById(R.id.tv_visit_type);
        visitDateText = (TextView) findViewById(R.id.tv_visit_date);
        visitDateTitle = (TextView) findViewById(R.id.tv_visit_date_title);

        hospitalText = (TextView) findViewById(R.id.tv_outpatient_hospital);
        officeText = (TextView) findViewById(R.id.tv_outpatient_office);
        doctorEdit = (EditText) findViewById(R.id.tv_outpatient_doctor);

        outHospitalDateTitle = (TextView) findViewById(R.id.tv_outhospital_date_title);
        outHospitalDateText = (TextView) findViewById(R.id.tv_outhospital_date);

        menuIcon = (ImageView) findViewById(R.id.iv_menu);
        commitEditText = (TextView) findViewById(R.id.tv_commit_edit);
        cameraIcon = (ImageView) findViewById(R.id.iv_camera);

        expandHeaderLayout = (LinearLayout) findViewById(R.id.ll_expandablelayout_header);
        visitTypeLayout = (RelativeLayout) findViewById(R.id.rl_visit_type);
        visitDateLayout = (RelativeLayout) findViewById(R.id.rl_visit_date);
        outHospitalDateLayout = (RelativeLayout) findViewById(R.id.rl_outhospital_date);
        outpatientHospitalLayout = (RelativeLayout) findViewById(R.id.rl_outpatient_hospital);
        outpatientOfficeLayout = (RelativeLayout) findViewById(R.id.rl_outpatient_offic);
        satisfactionLayout = (RelativeLayout) findViewById(R.id.rl_satisfaction);
        consultLayout = (LinearLayout) findViewById(R.id.line_consult);
        consultText = (TextView) findViewById(R.id.tv_consult);

        consultText.setOnClickListener(this);
        // setFlags replaces the Paint's whole flag set with the underline flag, so any other Paint
        // flags set on this text before are cleared.
        consultText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // 添加本地影像
        ArrayList<String> filelist = CacheUtils.loadClassifyPhotoPathList(this);
        // Nothing happens when the cache holds no paths, so the server list stays as it is.
        if (filelist != null && filelist.size() > 0) {
            // Adds new paths to localFilePaths and skips any already there. This keeps the list
            // free of duplicates across many onResume calls.
            for (String path : filelist) {
                if (!localFilePaths.contains(path)) {
                    localFilePaths.add(path);
                }
            }

            // For each cached path, any existing local entry with the same localTempPath is
            // removed first, so the addLocalReports call below does not show the same photo twice.
            // reportGroups is dereferenced here, so this path assumes fetchReports has already
            // filled it.
            for (String filePath : filelist) {
                ListIterator<ReportListWrapper> reportListWrapperListIterator = reportGroups.listIterator();
                while (reportListWrapperListIterator.hasNext()) {
                    ReportListWrapper reportListWrapper = reportListWrapperListIterator.next();
                    List<DocIndex> docIndexs = reportListWrapper.getDocIndexs();
                    ListIterator<DocIndex> listIterator = docIndexs.listIterator();
                    while (listIterator.hasNext()) {
                        DocIndex docIndex = listIterator.next();
                        String localTempPath = docIndex.getLocalTempPath();
                        if (!TextUtils.isEmpty(localTempPath) && localTempPath.equals(filePath)) {
                            listIterator.remove();
                        }
                        // The check runs after each entry is visited. As soon as a group's list
                        // becomes empty, the group is removed.
                        if (docIndexs.size() == 0) {
                            // Removing the current group through the outer iterator keeps that
                            // iteration valid. The break leaves the inner loop, because the group
                            // it was walking is gone.
                            reportListWrapperListIterator.remove();
                            break;
                        }
                    }
                }
            }

            // Adds one new entry for each cached path, which replaces the entries just removed.
            addLocalReports(filelist);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showRecordDetails();

        bindListeners();

        //注册消息分发
        EventBus.getDefault().register(this);
    }

    /**
     * Fills every header view from clinicVisitRecord and then starts both requests. The record
     * must come in the extras under "clinicVisitRecord", because it is dereferenced further down
     * without a null check.
     */
    private void showRecordDetails() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            clinicVisitRecord = (ClinicVisitRecord) bundle.getSerializable("clinicVisitRecord");
            isVote = bundle.getBoolean("isVote");

        }

        // The list shows no group arrow, no dividers and a transparent cache color hint.
        reportListView.setGroupIndicator(null);
        reportListView.setCacheColorHint(0);
        reportListView.setDividerHeight(0);
        reportAdapter = new ReportListAdapter(this);
        reportListView.setAdapter(reportAdapter);
        reportListView.setFocusableInTouchMode(false);

        // A value of 1 hides the menu and a value of 2 shows it. Any other value leaves the menu's
        // visibility as the layout set it.
        Integer dataResoure = clinicVisitRecord.getDataResoure();
        if (dataResoure == 1) {
            menuIcon.setVisibility(View.INVISIBLE);
        }else if (dataResoure == 2){
            menuIcon.setVisibility(View.VISIBLE);
        }
        if (isVote) {
            satisfactionLayout.setVisibility(View.VISIBLE);
        } else {
            satisfactionLayout.setVisibility(View.INVISIBLE);

        }
        // The start time is shown both in the page header and, further down, in the visit date
        // row.
        String startDateTime = clinicVisitRecord.getStartDateTime();
        outpatientDateText.setText(startDateTime);

        String disease = clinicVisitRecord.getDiagnosis();
        if ((TextUtils.isEmpty(disease))) {
            // Placeholder for an empty diagnosis. It is plain text in the view, so saveRecord
            // reads it like any other diagnosis.
            diagnoseResultView.setText("暂无诊断结果");
        } else {
            diagnoseResultView.setText(disease);
        }

        String endDateTime = clinicVisitRecord.getEndDateTime();
        outHospitalDateText.setText(endDateTime);
        String visitType = clinicVisitRecord.getVisitType();
        // Maps the stored codes "0" to "3" to visit type labels. Only "1" (住院) shows the discharge
        // date row and renames the visit date title. A code outside these four leaves the layout's
        // defaults.
        switch (visitType) {
            case "0":
                visitTypeText.setText("门诊");
                outHospitalDateLayout.setVisibility(View.GONE);
                break;
            case "1":
                visitTypeText.setText("住院");
                visitDateTitle.setText("入院日期");
                outHospitalDateLayout.setVisibility(View.VISIBLE);
                break;
            case "2":
                visitTypeText.setText("体检");
                outHospitalDateLayout.setVisibility(View.GONE);
                break;
            case "3":
                visitTypeText.setText("急诊");
                outHospitalDateLayout.setVisibility(View.GONE);
                break;
        }
        visitDateText.setText(startDateTime);

        String hospitalName = clinicVisitRecord.getHospitalName();
        // An empty name and the name "其他" both show "暂无信息". saveRecord turns that placeholder back
        // into "其他".
        if (TextUtils.isEmpty(hospitalName) || "其他".equals(hospitalName)) {
            hospitalText.setText("暂无信息");
        } else {
            hospitalText.setText(hospitalName);
        }

        String visitDept = clinicVisitRecord.getVisitDept();
        if (TextUtils.isEmpty(visitDept)) {
            officeText.setText("暂无信息");
        } else {
            officeText.setText(visitDept);
        }

        // Builds "name/title". A title with no name gives "/title". The field is appended to and
        // not reset, so this relies on showRecordDetails running once per activity.
        String doctorName = clinicVisitRecord.getDoctorName();
        if (!TextUtils.isEmpty(doctorName)) {
            doctorDisplayName += doctorName;
        }

        String eduationTitle = clinicVisitRecord.getEduationTitle();
        if (!TextUtils.isEmpty(eduationTitle)) {
            doctorDisplayName += ("/" + eduationTitle);
        }

        // When both the name and the title are empty, the placeholder is stored in
        // doctorDisplayName and shown.
        doctorDisplayName = TextUtils.isEmpty(doctorDisplayName) ? "暂无信息" : doctorDisplayName;

        doctorEdit.setText(doctorDisplayName);

        // Runs asynchronously. The report list stays empty until the response arrives.
        loadReports();

        // The consult row's visibility is decided by the server's answer.
        if (clinicVisitRecord != null) {
            checkConsultAvailable();
        }
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        switch (event.getType()) {
            case 13:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (satisfactionLayout != null) {
                            satisfactionLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                break;
        }

    }

    /**
     * Guards against a missing record before any request is made.
     */
    private void loadReports() {
        if (clinicVisitRecord != null) {
            fetchReports();
        }
    }

    /**
     * Requests the report groups for this visit by visitId, patientId and hospitalNo. On success
     * it replaces reportGroups and redraws the list.
     */
    private void fetchReports() {
        String visitId = clinicVisitRecord.getVisitId();
        String patientId = clinicVisitRecord.getPatientId();
        String hospitalNo = clinicVisitRecord.getHospitalNo();
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/doc/select_by_visit##1.3.5##",
                new String[]{"visitId", "patientId", "hospitalNo"},
                new String[]{visitId, patientId, hospitalNo}), new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                // Assigning a new list drops every local entry merged in earlier. refreshReports
                // adds those entries back from localFilePaths.
                reportGroups = JSON.parseArray(data, ReportListWrapper.class);
                refreshReports();
            }
        });
    }

    /**
     * Gives the new groups to the adapter, expands them all and rebuilds docIndexes, and then
     * merges in the local photos that are still kept.
     */
    private void refreshReports() {
        reportAdapter.setReportGroups(reportGroups);

        // Every group is expanded. Group clicks are consumed in bindListeners, so the groups stay
        // open. When there are no groups at all, expandableLayout is toggled instead.
        if (reportGroups.size() > 0) {
            for (int i = 0; i < reportAdapter.getGroupCount(); i++) {
                reportListView.expandGroup(i);
            }
        } else {
            expandableLayout.toggle();
        }

        // docIndexes is built in the same group order the adapter shows, which the child-click
        // position arithmetic relies on.
        if (docIndexes == null) {
            docIndexes = new ArrayList<>();
        }
        docIndexes.clear();

        for (ReportListWrapper listWrapper : reportGroups) {
            List<DocIndex> docIndexs = listWrapper.getDocIndexs();
            docIndexes.addAll(docIndexs);
        }

        // Paths that the scan screen deleted are removed from localFilePaths before the rest are
        // added back. Otherwise a deleted photo would come back after the reload.
        if (localFilePaths != null && localFilePaths.size() > 0) {
            if (deletedFilePaths != null && deletedFilePaths.size() > 0) {
                for (String deletedFilePath : deletedFilePaths) {
                    if (localFilePaths.contains(deletedFilePath)) {
                        localFilePaths.remove(deletedFilePath);
                    }
                }
            }
            // addLocalReports runs the adapter update, expansion and docIndexes rebuild again,
            // this time with the local entries included.
            addLocalReports(localFilePaths);
        }
    }

    /**
     * Every editable row gets the shared listener but starts as not clickable until onEdit enables
     * it. setOnClickListener makes a view clickable, so each setClickable(false) has to come after
     * it.
     */
    private void bindListeners() {
        navBackIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        commitEditText.setOnClickListener(this);
        commitEditText.setClickable(false);
        cameraIcon.setOnClickListener(this);

        satisfactionLayout.setOnClickListener(this);
        expandHeaderLayout.setOnClickListener(this);
        expandHeaderLayout.setClickable(false);
        visitTypeLayout.setOnClickListener(this);
        visitTypeLayout.setClickable(false);
        visitDateLayout.setOnClickListener(this);
        visitDateLayout.setClickable(false);
        outHospitalDateLayout.setOnClickListener(this);
        outHospitalDateLayout.setClickable(false);
        outpatientHospitalLayout.setOnClickListener(this);
        outpatientHospitalLayout.setClickable(false);
        outpatientOfficeLayout.setOnClickListener(this);
        outpatientOfficeLayout.setClickable(false);

        reportListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 消费分组点击，分组不可折叠
                return true;
            }
        });
        reportListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Turns a group and child position into an index in docIndexes by adding the sizes
                // of all earlier groups. For example, with groups of 3 and 2 entries, a tap on
                // group 1, child 1 gives 3 + 1 = 4, the fifth entry.
                int realPosition = 0;
                for (int i = 0; i < groupPosition; i++) {
                    ReportListWrapper reportListWrapper = (ReportListWrapper) reportAdapter.getGroup(i);
                    List<DocIndex> docIndexs = reportListWrapper.getDocIndexs();
                    realPosition += docIndexs.size();
                }

                realPosition += childPosition;
                // react native
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CacheUtils.saveCurrentVisitDetailDataCount(docIndexes.size());
                    CacheUtils.saveCurrentVisitDetailPosition(realPosition);
                    CacheUtils.saveReportTypeDetailList(docIndexes);
                    Intent intent = new Intent(MRecordDetailsActivity.this, MyReactNativeActivity.class);
                    SharedPreferencesUtils.putString(MainApplication.getAppContext(), "RNModuleEnter", "reportScanDetail");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MRecordDetailsActivity.this, DiagnoseReportScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("docIndexes", docIndexes);
                    bundle.putInt("currentPos", realPosition);
                    bundle.putBoolean(AppConstants.DELETE_ENABLED_KEY, true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8214);
                }
                // Returning false leaves the child click unconsumed.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.hideSoftKeyboard(this, v);
        switch (v.getId()) {
            case R.id.iv_nav_back:
                // While the save action is clickable, leaving asks for confirmation first. Both
                // ways out report RESULT_OK only when needRefresh is set.
                if (commitEditText.isClickable()) {
                    new AlertDialog.Builder(this).setMessage(R.string.tip_newmr_quit)
                            .setNegativeButton(R.string.dialog_navigative_txt, null)
                            .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (needRefresh) {
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                    }
                                    MRecordDetailsActivity.this.finish();
                                }
                            }).show();
                } else {
                    if (needRefresh) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    this.finish();
                }

                break;
            case R.id.tv_commit_edit:
                saveRecord();
                break;
            case R.id.iv_menu:
                // The popup is built once. The listener is set again on every tap and replaces the
                // one set before.
                if (menuPopup == null) {
                    menuPopup = new MrOperatePopup(this, 88.5f, 84f);
                }
                menuPopup.showAtAnchor(menuIcon);

                menuPopup.setOperateListener(new MrOperatePopup.MrOperateListener() {

                    @Override
                    public void onEdit() {
                        expandHeaderLayout.setClickable(true);
                        visitTypeLayout.setClickable(true);
                        visitDateLayout.setClickable(true);
                        outHospitalDateLayout.setClickable(true);
                        outpatientHospitalLayout.setClickable(true);
                        outpatientOfficeLayout.setClickable(true);

                        menuIcon.setVisibility(View.INVISIBLE);
                        commitEditText.setVisibility(View.VISIBLE);
                        commitEditText.setClickable(true);
                        cameraIcon.setVisibility(View.VISIBLE);
                        doctorEdit.setFocusable(true);
                        doctorEdit.setFocusableInTouchMode(true);
                        // Removes the "/title" part that showRecordDetails appended, so the user edits only
                        // the name. For example, "X/Y" becomes "X".
                        String s = doctorEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(s)) {
                            if (s.contains("/")) {
                                int i1 = s.indexOf("/");
                                String substring = s.substring(0, i1);
                                doctorEdit.setText(substring);
                            }
                        }
                    }

                    @Override
                    public void onDelete() {
                        new AlertDialog.Builder(MRecordDetailsActivity.this).setMessage(R.string.tip_delete_mr)
                                .setNegativeButton(R.string.dialog_navigative_txt, null)
                                .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteRecord();
                                    }
                                }).show();

                    }
                });

                break;
            case R.id.tv_consult:
                // react native

                SharedPreferencesUtils.putString(MainApplication.getAppContext(), "RNModuleEnter", "Consult");
                Intent intented = new Intent(MRecordDetailsActivity.this, MyReactNativeActivity.class);
                startActivity(intented);
                break;
            case R.id.iv_camera:
                // The photo popup is reused, and its custom camera tag is set on every tap before
                // the popup is shown.
                if (cameraPopup == null) {
                    cameraPopup = new PhotoSelectPopup(this);
                }
                cameraPopup.setCustomCameraTag(AppConstants.ACTION_TYPE_CLASSIFY_FORWARD);
                cameraPopup.showAtBottom(pageLayout);

                break;
            case R.id.rl_satisfaction:
                // CacheUtils.loadPatient() is dereferenced here, so a cached patient must be
                // present.
                String patientName = CacheUtils.loadPatient().getName();

                // Collects the visit and patient fields the satisfaction screen needs. They are
                // cached as one JSON string through CacheUtils, and then the "satisfaction" React
                // Native module is opened.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hospitalNo", clinicVisitRecord.getHospitalNo());
                jsonObject.put("patientId", clinicVisitRecord.getPatientId());
                jsonObject.put("patientName", patientName);
                jsonObject.put("visitDeptCode", clinicVisitRecord.getVisitDeptCode());// 就诊科室代码
                jsonObject.put("visitDept", clinicVisitRecord.getVisitDept()); // 就诊科室名称
                jsonObject.put("doctorId", clinicVisitRecord.getDoctorId()); // 医生Id
                jsonObject.put("doctor", clinicVisitRecord.getDoctorName());// 医生名称
                jsonObject.put("visitId", clinicVisitRecord.getVisitId());
                jsonObject.put("startDateTime", clinicVisitRecord.getStartDateTime()); // 就诊时间
                String localParams = jsonObject.toString();
                CacheUtils.saveAddSatisfactionParams(localParams);
                // react native
                SharedPreferencesUtils.putString(MainApplication.getAppContext(), "RNModuleEnter", "satisfaction");
                Intent intent = new Intent(MRecordDetailsActivity.this, MyReactNativeActivity.class);
                startActivity(intent);

                break;
            case R.id.rl_visit_type:
                // These indexes are positions in R.array.visitTypeArray and not the visitType
                // codes used in showRecordDetails. Text that matches no case, such as "体检", preselects index
                // 0.
                String s = visitTypeText.getText().toString().trim();
                int visitTypeIndex = 0;
                switch (s) {
                    case "门诊":
                        visitTypeIndex = 0;
                        break;
                    case "住院":
                        visitTypeIndex = 1;
                        break;
                    case "急诊":
                        visitTypeIndex = 2;
                        break;
                }
                final String[] visitTypeArray = getResources().getStringArray(R.array.visitTypeArray);
                new AlertDialog.Builder(this)
                        .setSingleChoiceItems(visitTypeArray, visitTypeIndex, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // A choice sets the label from the array and dismisses the dialog.
                                // As in showRecordDetails, only index 1 shows the discharge date
                                // row.
                                switch (which) {
                                    case 0:
                                        visitTypeText.setText(visitTypeArray[0]);
                                        outHospitalDateLayout.setVisibility(View.GONE);
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        visitTypeText.setText(visitTypeArray[1]);
                                        outHospitalDateLayout.setVisibility(View.VISIBLE);
                                        dialog.dismiss();
                                        break;
                                    case 2:
                                        visitTypeText.setText(visitTypeArray[2]);
                                        outHospitalDateLayout.setVisibility(View.GONE);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }).show();

                break;
            case R.id.rl_visit_date:
                // The picked date string goes into the view as it is. saveRecord normalizes it
                // later with DateUtil.normalizeDotDate.
                DatePickerPopup selectDatePopup1 = new DatePickerPopup(this);
                selectDatePopup1.setOnSubmitListener(new DatePickerPopup.DateSubmitListener() {

                    @Override
                    public void onSubmit(String dateStr) {
                        visitDateText.setText(dateStr);
                    }
                });
                selectDatePopup1.showAtLocation(pageLayout, Gravity.BOTTOM, 1, 1);
                break;

            case R.id.rl_outhospital_date:
                DatePickerPopup selectDatePopup2 = new DatePickerPopup(this);
                selectDatePopup2.setOnSubmitListener(new DatePickerPopup.DateSubmitListener() {

                    @Override
                    public void onSubmit(String dateStr) {
                        outHospitalDateText.setText(dateStr);
                    }
                });
                selectDatePopup2.showAtLocation(pageLayout, Gravity.BOTTOM, 1, 1);
                break;

            case R.id.rl_outpatient_hospital:

                // The chosen hospital comes back under request code 4136 and is written into
                // hospitalText and its tag.
                Intent intent2 = new Intent(MRecordDetailsActivity.this, ChooseHospitalActivity.class);
                startActivityForResult(intent2, 4136);

                break;

            case R.id.rl_outpatient_offic:
                // Offers the department dictionaries from the local database. The chosen code is
                // stored as officeText's tag, and saveRecord sends the department only when that
                // tag is set.
                Map<String, List<Dict>> deptDicts = DbManager.getInstance(this).getDeptMap();
                DeptPickerPopup deptSelectPopup = new DeptPickerPopup(this, deptDicts);
                deptSelectPopup.setSubmitListener(new DeptPickerPopup.SubmitListener() {
                    @Override
                    public void onSubmit(Dict dict) {
                        String visitDeptNo = dict.getDictCode();
                        String visitDeptName = dict.getDictName();
                        officeText.setTag(visitDeptNo);
                        officeText.setText(visitDeptName);
                    }

                });
                deptSelectPopup.showAtLocation(pageLayout, Gravity.BOTTOM, 1, 1);
                break;
            case R.id.ll_expandablelayout_header:
                // Passes the current diagnosis list, which is null before the first return, and
                // handles the answer under request code 4150.
                Intent diagnoseResultI = new Intent(MRecordDetailsActivity.this, DiagnoseResultActivity.class);
                diagnoseResultI.putStringArrayListExtra("resultList", diagnoseResults);
                startActivityForResult(diagnoseResultI, 4150);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 4136:
                // The hospital number goes into the tag and the name into the text. saveRecord
                // reads both back.
                if (intent != null) {
                    String hospitalNo = intent.getStringExtra("hospitalNo");
                    String hospitalName = intent.getStringExtra("hospitalName");
                    hospitalText.setTag(hospitalNo);
                    hospitalText.setText(hospitalName);
                }

                break;
            case 4150:
                if (intent != null) {
                    diagnoseResults = intent.getStringArrayListExtra("resultList");
                    // Joins the list with commas and cuts the trailing one. For example, ["A",
                    // "B"] becomes "A,B," and then "A,B". An empty list clears the text, which
                    // saveRecord then rejects as an empty diagnosis.
                    if (diagnoseResults != null && diagnoseResults.size() > 0) {
                        StringBuffer sBuilder = new StringBuffer();
                        for (int i = 0; i < diagnoseResults.size(); i++) {
                            sBuilder.append(diagnoseResults.get(i).toString()).append(",");
                        }
                        diagnoseResultText = sBuilder.toString().substring(0, sBuilder.toString().length() - 1);
                        diagnoseResultView.setText(diagnoseResultText);
                    } else {
                        diagnoseResultView.setText("");
                    }

                }
                break;
            case 8214:
                if (intent != null) {
                    // When the scan screen reports a change, the reports are loaded again from the
                    // server. The deleted paths are kept for refreshReports to filter out.
                    needRefresh = intent.getBooleanExtra(AppConstants.RESULT_CHANGED, false);
                    deletedFilePaths = intent.getStringArrayListExtra(AppConstants.RESULT_DELETED_PATHS);
                    if (needRefresh) {
                        loadReports();
                    }
                }
                break;
        }
    }

    /**
     * Builds the update request from what the views show, not from clinicVisitRecord. It validates
     * in order, stops at the first failure with a toast or silently, and posts the JSON body.
     * Success returns result code 8193 to the caller and finishes the screen.
     */
    private void saveRecord() {
        String userId = MainApplication.getCurrentUserId();
        String visitRecordId = clinicVisitRecord.getVisitRecordId();
        String pid = MainApplication.getCurrentPid();
        String outHospitalDate = outHospitalDateText.getText().toString().trim();
        String visitType = visitTypeText.getText().toString();

        String visitDate = visitDateText.getText().toString().trim();
        String diagnosis = diagnoseResultView.getText().toString().trim();
        String doctorName = doctorEdit.getText().toString().trim();

        String visitDeptName = officeText.getText().toString().trim();
        // This stays null unless a department was picked in this session.
        String visitDeptNo = (String) officeText.getTag();
        String eduationTitle = "";

        String hospitalName = clinicVisitRecord.getHospitalName();
        // The record's hospital name is overwritten by the shown text at once. The "暂无信息"
        // placeholder is turned back into "其他", which reverses what showRecordDetails shows for an empty
        // name or for "其他".
        hospitalName = hospitalText.getText().toString().trim();
        if (!TextUtils.isEmpty(hospitalName)) {
            if ("暂无信息".equals(hospitalName)) {
                hospitalName = "其他";

            }
        }

        // Starts from the record's hospital number and replaces it with the tag of a hospital
        // picked through request code 4136. A tag of "自建" is sent as an empty string.
        String hospitalNo = clinicVisitRecord.getHospitalNo();


        String hospitalNoTemp = (String) hospitalText.getTag();
        if (!TextUtils.isEmpty(hospitalNoTemp)){
            hospitalNo = hospitalNoTemp;
            if (hospitalNoTemp.equals("自建")){
                hospitalNo= "";
            }
        }

        // Stops without any message when the user, the pid or the record id is missing.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(visitRecordId)) {
            return;
        }

        String currentVisitType = "";
        // Only the texts 门诊, 住院, 体检 and 急诊 are mapped to a code. Any other text leaves
        // currentVisitType empty.
        switch (visitType) {
            case "门诊":
                currentVisitType = VisitType.OUT_PATIENT.getCodeStr();
                break;
            case "住院":
                currentVisitType = VisitType.IN_HOSPITAL.getCodeStr();
                break;
            case "体检":
                currentVisitType = VisitType.EXAMINATION.getCodeStr();
                break;
            case "急诊":
                currentVisitType = VisitType.EMERGENCY.getCodeStr();
                break;
        }

        VisitType vt = VisitType.getRc(currentVisitType);

        // The visit date and the diagnosis are both required for every visit type. Each missing
        // field has its own toast.
        if (TextUtils.isEmpty(visitDate)) {
            CommonUtils.showToastRes(R.string.tip_must_input_empty);
            return;
        }
        if (TextUtils.isEmpty(diagnosis)) {
            CommonUtils.showToastRes(R.string.diagnosis_input_empty);
            return;
        }
        // Outpatient and emergency visits normalize the visit date and stop when
        // DateUtil.isBeforeToday returns true. Inpatient visits run the same check and also
        // normalize the discharge date. EXAMINATION has no case, so its dates are sent as shown.
        switch (vt) {
            case OUT_PATIENT:
            case EMERGENCY:
                if (TextUtils.isEmpty(visitDate) || TextUtils.isEmpty(diagnosis)) {
                    CommonUtils.showToastRes(R.string.tip_param_error);
                    return;
                }

                if (!TextUtils.isEmpty(visitDate)) {
                    visitDate = DateUtil.normalizeDotDate(visitDate);
                }

                if (DateUtil.isBeforeToday(visitDate)) {
                    CommonUtils.showToastRes(R.string.tip_visit_date_error);
                    return;
                }
                break;
            case IN_HOSPITAL:
                if (TextUtils.isEmpty(visitDate) || TextUtils.isEmpty(diagnosis)) {
                    CommonUtils.showToastRes(R.string.tip_param_error);
                    return;
                }

                visitDate = DateUtil.normalizeDotDate(visitDate);
                if (DateUtil.isBeforeToday(visitDate)) {
                    CommonUtils.showToastRes(R.string.tip_visit_date_error);
                    return;
                }

                outHospitalDate = DateUtil.normalizeDotDate(outHospitalDate);

                break;
        }

        // Stops when DateUtil.timeDifference(visitDate, outHospitalDate) is positive. The check is
        // skipped when no discharge date is shown.
        if (!TextUtils.isEmpty(outHospitalDate)) {
            long diff = DateUtil.timeDifference(visitDate, outHospitalDate);
            if (diff > 0) {
                CommonUtils.showToastRes(R.string.tip_date_error);
                return;
            }
        }
        // Optional fields go into the body only when they are non-empty. visitType, hospitalNo and
        // hospitalName are always sent, even when they are empty.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);// 用户ID
        jsonObject.put("pid", pid);
        jsonObject.put("visitRecordId", visitRecordId);//医生就诊ID

        if (!TextUtils.isEmpty(diagnosis)) {
            jsonObject.put("diagnosis", diagnosis); // 诊断结论
        }
        // After onEdit removes "/title", the name no longer equals doctorDisplayName whenever a
        // title was present, so in that case it is sent even if the user did not change it.
        if (!TextUtils.isEmpty(doctorName) && !doctorName.equals(doctorDisplayName)) {
            jsonObject.put("doctorName", doctorName);// 医生名称
        }
        if (!TextUtils.isEmpty(visitDate)) {
            jsonObject.put("startDateTime", visitDate); // 就诊（入院）时间
        }
        if (!TextUtils.isEmpty(outHospitalDate)) {

            jsonObject.put("endDateTime", outHospitalDate); // 出院时间
        }
        if (!TextUtils.isEmpty(visitDeptName) && !TextUtils.isEmpty(visitDeptNo)) {
            jsonObject.put("visitDept", visitDeptName); // 就诊科室名称
            jsonObject.put("visitDeptCode", visitDeptNo); // 就诊科室代码
        }
        jsonObject.put("visitType", currentVisitType); //就诊类型
        jsonObject.put("hospitalNo", hospitalNo);// 医院编号
        jsonObject.put("hospitalName", hospitalName); // 医院名称
        if (!TextUtils.isEmpty(eduationTitle)) {
            jsonObject.put("educationTitle", eduationTitle);//职称
        }
        // Both objects are always created and captured by the response handler. They are filled
        // only when local photos exist, and are returned to the caller in the result Intent.
        CustomMrInfo customMrInfo = new CustomMrInfo();
        CustomDocInfo customDocInfo = new CustomDocInfo();
        // 添加本地影像
        if (!localFilePaths.isEmpty()) {
            ArrayList<CustomDocInfo> doucuments = new ArrayList<CustomDocInfo>();

            customDocInfo.setPid(pid);
            customDocInfo.setHospitalNo(hospitalNo);
            customDocInfo.setVisitType(currentVisitType);
            customDocInfo.setUserId(userId);
            customDocInfo.setStartDateTime(visitDate);

            doucuments.add(customDocInfo);

            customMrInfo.setDoucuments(doucuments);
            customMrInfo.setDiagnosis(diagnosis);
            customMrInfo.setDoctorName(doctorName);
            customMrInfo.setEndDateTime(outHospitalDate);
            customMrInfo.setHospitalName(hospitalName);
            customMrInfo.setHospitalNo(hospitalNo);
            customMrInfo.setPid(pid);
            customMrInfo.setStartDateTime(visitDate);
            customMrInfo.setUserId(userId);
            customMrInfo.setVisitDept(visitDeptName);
            customMrInfo.setVisitDeptCode(visitDeptNo);
            customMrInfo.setVisitType(currentVisitType);

        }

        // The JSON goes in the POST body, and the URL carries no query parameters.
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), AppConstants.UTF8);
        String s = jsonObject.toString();
        Logger.d("==================请求参数：" + s);
        String url = ApiUrls.buildGetUrl("/app/clinic_visit/update##1.2.0##", new String[]{},
                new String[]{});
        HttpHelper.postEntity(this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                CommonUtils.showToastRes(R.string.save_medical_success);
                String data = baseEntry.getData();
                CustomDocInfo customDocInfoTemp = JSON.parseObject(data, CustomDocInfo.class);
                customDocInfo.setHospitalNo(customDocInfoTemp.getHospitalNo());
                customMrInfo.setHospitalNo(customDocInfoTemp.getHospitalNo());

                Intent intent = new Intent();
                intent.putStringArrayListExtra("fileList", localFilePaths);
                intent.putExtra("customMrInfo", customMrInfo);
                intent.putExtra("visitId", customDocInfoTemp.getVisitId());
                setResult(8193, intent);
                commitEditText.setClickable(true);
                CustomDialog.dismissIfActive(loadingDialog);
                finish();
            }

            @Override
            public void onStart() {
                commitEditText.setClickable(false);
                if (loadingDialog == null) {
                    loadingDialog = CustomDialog.createWaitDialog(MRecordDetailsActivity.this, "病历上传中...");
                }
                CustomDialog.showIfActive(loadingDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                commitEditText.setClickable(true);
                CustomDialog.dismissIfActive(loadingDialog);
            }
        });

    }

    /**
     * Sends the delete request by userId and visitRecordId. Only on success does it report
     * RESULT_OK and finish; failures fall through to the handler's default behavior.
     */
    private void deleteRecord() {
        String userId = MainApplication.getCurrentUserId();
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/clinic_visit/delete", new String[]{
                        "userId",
                        "visitRecordId"},
                new String[]{userId, clinicVisitRecord.getVisitRecordId()}), new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Adds one DocIndex for each database row found for each path. A row joins the first group
     * whose reportTypeName matches its type name; when no group matches, a new group is appended
     * at the end. Afterwards the adapter, the group expansion and docIndexes are refreshed the
     * same way as in refreshReports.
     */
    private void addLocalReports(ArrayList<String> filelist) {

        ReportClassifyHelper dbHelper = new ReportClassifyHelper(this);
        for (String filePath : filelist) {
            Cursor cursor = dbHelper.queryByPath(filePath);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String cursorReportType = cursor.getString(cursor.getColumnIndex("reportType"));
                    String cursorReportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                    String cursorReportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                    if (cursorReportClassName == null) {
                        cursorReportClassName = "";
                    }
                    // A blank type name becomes "未分类". Rows with no type name therefore join, or
                    // create, that group.
                    if (TextUtils.isEmpty(cursorReportTypeName)) {
                        cursorReportTypeName = "未分类";
                    }
                    boolean isMatch = false;
                    for (ReportListWrapper listWrapper : reportGroups) {
                        String reportType = listWrapper.getReportType();
                        String reportTypeName = listWrapper.getReportTypeName();
                        // Groups are matched by display name, not by report type code. The entry
                        // takes the matched group's reportType.
                        if (reportTypeName.equals(cursorReportTypeName)) {
                            List<DocIndex> docIndexs = listWrapper.getDocIndexs();

                            DocIndex docIndex = new DocIndex();
                            docIndex.setLocalTempPath(filePath);
                            docIndex.setDataResource(2);
                            docIndex.setExistFlag(1);//存在性标志 0：已删除 1：未删除
                            docIndex.setFileType("1");
                            String tempName = "图片_";
                            // The display name joins the class name and the type name. For
                            // example, class "A" and type "B" give "图片_AB_待上传".
                            String tempTypeName = cursorReportClassName + cursorReportTypeName;
                            if (TextUtils.isEmpty(tempTypeName)) {
                                tempTypeName = "未分类";
                            }
                            tempName += tempTypeName;
                            tempName += "_待上传";
                            docIndex.setReportName(tempName);
                            docIndex.setReportType(reportType);
                            docIndex.setResourceFlag(2);
                            docIndexs.add(docIndex);
                            isMatch = true;
                            break;
                        }
                    }

                    // The new group takes its type code and name from the database row and starts
                    // with this single entry.
                    if (!isMatch) {
                        ReportListWrapper reportListWrapper = new ReportListWrapper();
                        if (TextUtils.isEmpty(cursorReportTypeName)) {
                            cursorReportTypeName = "未分类";
                        }
                        reportListWrapper.setReportType(cursorReportType);
                        reportListWrapper.setReportTypeName(cursorReportTypeName);
                        List<DocIndex> docIndexs = new ArrayList<DocIndex>();
                        DocIndex docIndex = new DocIndex();
                        docIndex.setLocalTempPath(filePath);
                        docIndex.setDataResource(2);
                        docIndex.setExistFlag(1);//存在性标志 0：已删除 1：未删除
                        docIndex.setFileType("1");
                        String tempName = "图片_";
                        String tempTypeName = cursorReportClassName + cursorReportTypeName;
                        if (TextUtils.isEmpty(tempTypeName)) {
                            tempTypeName = "未分类";
                        }
                        tempName += tempTypeName;
                        tempName += "_待上传";
                        docIndex.setReportName(tempName);
                        docIndex.setReportType(cursorReportType);
                        docIndex.setResourceFlag(2);
                        docIndexs.add(docIndex);
                        reportListWrapper.setDocIndexs(docIndexs);

                        reportGroups.add(reportListWrapper);

                    }
                }
                // The cursor is closed only after all of its rows are read.
                cursor.close();
            }
        }

        reportAdapter.setReportGroups(reportGroups);

        // Same steps as in refreshReports. The list and docIndexes now include the local entries,
        // in the adapter's group order.
        if (reportGroups.size() > 0) {
            for (int i = 0; i < reportAdapter.getGroupCount(); i++) {
                reportListView.expandGroup(i);
            }
        } else {
            expandableLayout.toggle();
        }

        if (docIndexes == null) {
            docIndexes = new ArrayList<>();
        }
        docIndexes.clear();

        for (ReportListWrapper listWrapper : reportGroups) {
            List<DocIndex> docIndexs = listWrapper.getDocIndexs();
            docIndexes.addAll(docIndexs);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑事件分发
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the secondary service whether consultation is open for this doctor and hospital, with
     * "HIS" as the source. Success sets the consult row's visibility.
     */
    private void checkConsultAvailable() {
        String doctorId = clinicVisitRecord.getDoctorId();
        String hospitalNo = clinicVisitRecord.getHospitalNo();
        HttpHelper.getWithLog(ApiUrls.buildSecondaryGetUrl("/consult/doctor/isopenaskdoctoratvisitrecord##1.0.0##", new String[]{
                        "dcotorId",
                        "source",
                        "hospitalNo"},
                new String[]{doctorId, "HIS", hospitalNo}), new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                // A true "isAskDoctor" value shows the consult row, and any other answer removes
                // it from the layout.
                boolean isAskDoctor = JSON.parseObject(data).getBoolean("isAskDoctor");
                if (isAskDoctor) {
                    consultLayout.setVisibility(View.VISIBLE);
                } else {
                    consultLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
        });
    }

}
