/*
 * Shows one patient's clinic visits, filtered either by a disease or by a doctor, as a
 * pull-to-refresh list with three tabs counting in-hospital, outpatient and emergency visits.
 * onCreate takes its inputs from saved state or intent extras, picks a display type, and then
 * either reuses restored records or starts the network loads. Disease mode fills visitRecords from
 * loadVisitList in one request. Doctor modes page through loadDoctorVisitList, and the first
 * successful page triggers loadDocIndex, whose result the adapter merges with the records to mark
 * votes. loadVisitCounts fills visitCounts, and updateTabCounts renders it onto the tabs. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.landatro.tiantanmrb.doctor.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.enums.VisitType;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.common.view.refresh.ILoadingLayout;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase.Mode;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase.OnRefreshListener;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.tiantanmrb.doctor.vo.DoctorInfo;
import com.landatro.tiantanmrb.doctor.vo.PatientMedicineInfo;
import com.landatro.tiantanmrb.home.vo.Patient;
import com.landatro.tiantanmrb.mr.adapter.ClinicVisitRecordAdapter;
import com.landatro.tiantanmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.tiantanmrb.mr.ui.MRecordDetailsActivity;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.EventTracker;
import com.zhuxing.frame.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SickVisitDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for launched screens; onActivityResult reloads the list and counts when the
     * result code is 8194 or 8193.
     */
    public static final int REQUEST_REFRESH = 2;
    /**
     * Read from the intent's "displayType" extra. In onCreate any value other than 1 or 2 falls
     * into the doctor-and-disease branch.
     */
    public static int DISPLAY_TYPE_DISEASE = 1;
    public static int DISPLAY_TYPE_DOCTOR = 2;
    public static int DISPLAY_TYPE_DOCTOR_DISEASE = 3;
    TitleBarView titleBar;
    PullToRefreshListView listView;
    LinearLayout bottomLayout;
    LinearLayout inHospitalTab;
    LinearLayout outPatientTab;
    LinearLayout emergencyTab;
    /**
     * Null means the vote index has not been fetched. loadDoctorVisitList fetches it only while it
     * is null, so clearing it forces a refetch on the next successful doctor page.
     */
    private List<DocIndex> docIndexList;
    private ClinicVisitRecordAdapter adapter;
    private ILoadingLayout pullLabel;
    private String disease;
    /**
     * Records shown by the adapter. Disease mode replaces the whole list. Doctor mode clears it on
     * page 1 and appends on later pages.
     */
    private ArrayList<ClinicVisitRecord> visitRecords;
    /**
     * Only given a value by restoreState, where a missing key yields -1 and forces a fresh load
     * instead of reusing the restored records.
     */
    private int currentPos;
    private ArrayList cachedRecords;
    private int selectedIndex = 0;
    private Patient patient = null;
    private DoctorInfo doctor = null;
    private CustomDialog loadingDialog = null;
    private int displayType = -1;
    /**
     * Visit-type code, kept as a string, mapped to its count. updateTabCounts looks keys up as ""
     * + getCode(), so the key format must stay the same on both sides.
     */
    private HashMap<String, Integer> visitCounts = new HashMap<String, Integer>();
    private String lastUpdateTime = "";
    /**
     * 1-based page for the doctor list. Pull-down and result reloads set it to 1, pull-up
     * increments it, and a failed page above 1 rolls it back.
     */
    private int currentPage = 1;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("visitList", visitRecords);
        outState.putSerializable("static", visitCounts);
        outState.putString("disease", disease);
        outState.putInt("display_type", displayType);
        outState.putInt("currentPos", currentPos);
        if (patient != null) {
            outState.putSerializable("patient", patient);
        }
        if (doctor != null) {
            outState.putSerializable("doctor", doctor);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sick_visit_detail;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        listView = (PullToRefreshListView) findViewById(R.id.content_list);
        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        inHospitalTab = (LinearLayout) this.findViewById(R.id.tab1);
        outPatientTab = (LinearLayout) this.findViewById(R.id.tab2);
        emergencyTab = (LinearLayout) this.findViewById(R.id.tab3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fresh-launch path expects the launching intent to carry extras, and each value is
        // read only if its key is present.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("doctor")) {
                doctor = (DoctorInfo) bundle.getSerializable("doctor");
            }
            if (bundle.containsKey("disease")) {
                disease = bundle.getString("disease");
            }
            if (bundle.containsKey("patient")) {
                patient = (Patient) bundle.getSerializable("patient");
            }
        }
        // After a restore, displayType is whatever was saved, so the intent extra is used only
        // when it is still -1.
        if (displayType == -1) {
            displayType = getIntent().getExtras().getInt("displayType", -1);
        }

        // The adapter must exist before the branches below, because the restore paths hand it
        // records straight away.
        initAdapter();
        if (displayType == DISPLAY_TYPE_DISEASE) {
            // Restored records are reused without a request when a list was saved and currentPos
            // is not -1; otherwise the list and tab counts are loaded from the server.
            if (visitRecords == null || currentPos == -1) {
                titleBar.setTitleText(disease == null ? "" : disease);
                updateTabCounts();
                loadVisitList();
                loadVisitCounts();
            } else {
                MainApplication.getCurrentPid();
                adapter.setVisitRecordsAndVotes(visitRecords, docIndexList);
                updateTabCounts();
            }
        } else if (displayType == DISPLAY_TYPE_DOCTOR) {
            // In doctor mode the doctor may be missing from saved state, so the intent extra is
            // read again before the title is built from name plus title.
            if (doctor == null) {
                doctor = (DoctorInfo) getIntent().getExtras().getSerializable(
                        "doctor");
            }
            if (doctor != null) {
                titleBar.setTitleText(doctor.getDoctorName()
                        + doctor.getEduationTitle());
            }
            if (visitRecords == null || currentPos == -1) {
                updateTabCounts();
                loadDoctorVisitList();
                loadVisitCounts();
            } else {
                MainApplication.getCurrentPid();
                adapter.setVisitRecordsAndVotes(visitRecords, docIndexList);
                updateTabCounts();
            }
        } else {
            // Here the title uses the doctor taken from saved state or extras. On a fresh load the
            // doctor is then read again from the intent before loadDoctorVisitList, which needs
            // it.
            if (doctor != null) {
                titleBar.setTitleText(doctor.getDoctorName()
                        + doctor.getEduationTitle() + "");
            }
            if (visitRecords == null || currentPos == -1) {
                doctor = (DoctorInfo) getIntent().getExtras().getSerializable(
                        "doctor");
                updateTabCounts();
                loadDoctorVisitList();
                loadVisitCounts();
            } else {
                MainApplication.getCurrentPid();
                adapter.setVisitRecordsAndVotes(visitRecords, docIndexList);
                updateTabCounts();
            }
        }
        // 设置刷新模式
        listView.setMode(Mode.BOTH);
        // The title bar, pull label and listeners are set up after the branches above, so the
        // right-button visibility depends on the final displayType.
        setupTitleBar();
        initPullLabel();
        bindListeners();
        // Paired with the unregister in onDestroy, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessageEvent(EventMessage event) {
        // Type 13 refetches the vote index. The call is moved to the main thread because EventBus
        // by default delivers on the posting thread, while loadDocIndex ends by updating the
        // adapter.
        switch (event.getType()) {
            case 13:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDocIndex();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                Logger.e("========requestCode:" + requestCode + "==============");
                // Result codes 8194 and 8193 both reload. Disease mode reloads the whole list;
                // doctor modes reset the page to 1 so onEntry clears the list instead of appending
                // (for example page 3 becomes page 1, and earlier pages are dropped).
                if ((resultCode == 8194)
                        || (resultCode == 8193)) {
                    if (displayType == DISPLAY_TYPE_DISEASE) {
                        Logger.e("========display_type==dispay_type_disease==============");
                        loadVisitList();
                        loadVisitCounts();
                    } else {
                        Logger.e("========display_type!=dispay_type_disease==============");
                        updateTabCounts();
                        currentPage = 1;
                        loadDoctorVisitList();
                        loadVisitCounts();
                    }
                }
                break;
            case 8196:
                // This branch expects all three string lists in the result. The right button shows
                // the screened icon if any of them is non-empty, and the plain icon otherwise.
                if (data != null) {
                    CommonUtils.showToast("\u7b5b\u9009\u7ed3\u679c\u5b58\u5728");
                    ArrayList<String> visitTypeResult = data
                            .getStringArrayListExtra("visitTypeResult");
                    Logger.d(visitTypeResult.size() + "");
                    ArrayList<String> docTypeResult = data
                            .getStringArrayListExtra("docTypeResult");
                    Logger.d(docTypeResult.size() + "");
                    ArrayList<String> visitHospitalResult = data
                            .getStringArrayListExtra("visitHospitalResult");
                    Logger.d(visitHospitalResult.size() + "");
                    if (visitTypeResult.size() > 0
                            || docTypeResult.size() > 0
                            || visitHospitalResult.size() > 0) {
                        titleBar.setBtnRight(R.mipmap.nav_screened);
                    } else {
                        titleBar.setBtnRight(R.mipmap.nav_screen);
                    }
                }
                break;
            // Handled the same way as REQUEST_REFRESH.
            case 8209:
                if ((resultCode == 8194)
                        || (resultCode == 8193)) {
                    if (displayType == DISPLAY_TYPE_DISEASE) {
                        loadVisitList();
                        loadVisitCounts();
                    } else {
                        updateTabCounts();
                        currentPage = 1;
                        loadDoctorVisitList();
                        loadVisitCounts();
                    }
                }
                break;
            case 4120:
                // Only disease mode reloads for this request code; doctor modes ignore the result.
                if (resultCode == 8195) {
                    if (displayType == DISPLAY_TYPE_DISEASE) {
                        loadVisitList();
                        loadVisitCounts();
                    }
                }
                break;
        }
    }

    private void restoreState(Bundle bundle) {
        if (bundle.containsKey("visitList"))
            visitRecords = (ArrayList<ClinicVisitRecord>) bundle
                    .getSerializable("visitList");
        if (bundle.containsKey("static"))
            visitCounts = (HashMap<String, Integer>) bundle
                    .getSerializable("static");
        disease = bundle.getString("disease", "");
        // A missing key yields 0, which is not -1, so onCreate keeps it and the doctor-and-disease
        // branch runs.
        displayType = bundle.getInt("display_type");
        currentPos = bundle.getInt("currentPos", -1);
        if (bundle.containsKey("patient")) {
            patient = (Patient) bundle.getSerializable("patient");
        }
        if (bundle.containsKey("doctor")) {
            doctor = (DoctorInfo) bundle.getSerializable("doctor");
        }
    }

    private void initAdapter() {
        adapter = new ClinicVisitRecordAdapter(this);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        this.titleBar.getBtnLeft().setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 该记录的vote 是否显示
                ListView refreshableView = listView.getRefreshableView();
                // Positions from the pull-to-refresh list include header views, so they are
                // shifted to adapter indexes; with one header, tapped position 1 is adapter item
                // 0.
                int headerViewsCount = refreshableView.getHeaderViewsCount();
                ClinicVisitRecord clinicVisitRecord = (ClinicVisitRecord) adapter
                        .getItem(position - headerViewsCount);
                // Whether the record is votable is read from the rendered row's vote label rather
                // than from the record, so it follows what the adapter chose to show.
                int visibility = view.findViewById(R.id.tv_vote).getVisibility();
                Intent intent = new Intent(SickVisitDetailActivity.this,
                        MRecordDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                if (visibility == View.VISIBLE) {
                    bundle.putBoolean("isVote", true);
                } else {
                    bundle.putBoolean("isVote", false);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        /** 报告标签 点击事件 */
        adapter.setOnReportTagClickListener(new ClinicVisitRecordAdapter.OnReportTagClickListener() {
            @Override
            public void onReportTagClick(ClinicVisitRecord clinicVisitRecord, String type, int noReadCount) {
                // On Lollipop and later the React Native screen is opened. Its parameters are the
                // JSON last cached by loadDoctorVisitList, with this record's hospital, report
                // type, visit and patient ids added, and the unread count is stored separately.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String currentVisitTagNetParams = CacheUtils.getCurrentVisitDoctorNetParams();
                    JSONObject jsonObject = JSON.parseObject(currentVisitTagNetParams);
                    jsonObject.put("hospitalNo",clinicVisitRecord.getHospitalNo());
                    jsonObject.put("reportType",type);
                    jsonObject.put("visitId",clinicVisitRecord.getVisitId());
                    jsonObject.put("patientId",clinicVisitRecord.getPatientId());
                    CacheUtils.saveCurrentVisitDoctorNetParams(jsonObject.toString());

                    CacheUtils.saveRecentDrugCount(noReadCount);

                    Intent intent = new Intent(SickVisitDetailActivity.this, MyReactNativeActivity.class);
                    EventTracker.trackEvent(MainApplication.getAppContext(), "RNModuleEnter", "reportScanDoctorTag");
                    startActivity(intent);
                } else {
                    // Older devices open the native report screen and pass the same values as
                    // extras, with enterflag 2.
                    Intent intent;
                    intent = new Intent(SickVisitDetailActivity.this,
                            DiagnoseReportScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("enterflag", 2);
                    bundle.putString("reportType", type);
                    bundle.putInt("reportCount", noReadCount);
                    bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String networkType = NetworkUtils
                        .getNetworkTypeName(SickVisitDetailActivity.this);
                Mode currentMode = refreshView.getCurrentMode();
                // Pull-down restarts from page 1 and clears the vote index, so the next successful
                // doctor page fetches it again. Disease mode never calls loadDocIndex itself, so
                // there the index is refilled only by event 13.
                if (Mode.PULL_FROM_START.equals(currentMode)) {
                    lastUpdateTime = DateUtil.currentDateTime();
                    pullLabel.setLastUpdatedLabel(""
                            + lastUpdateTime);
                    // 执行刷新目录索引
                    clearDocIndex();
                    currentPage = 1;
                    // 下拉从服务器获取门住急数量并更新tab
                    loadVisitCounts();
                    // 下拉从服务器获取相应门住急信息并更新listView
                    if (displayType == DISPLAY_TYPE_DISEASE) {
                        loadVisitList();
                    } else {
                        loadDoctorVisitList();
                    }
                } else if (Mode.PULL_FROM_END.equals(currentMode)) {
                    // 无网络的情况下提示
                    if (TextUtils.isEmpty(networkType)) {
                        CommonUtils.showToastRes(R.string.tip_no_internet);
                    } else {
                        // 上拉从服务器获取下一页（下滑到底部）并更新listView
                        currentPage++;
                        // 加载tab门住急数量并更新
                        loadVisitCounts();
                        // 上拉从服务器获取相应门住急信息并更新listView
                        if (displayType == DISPLAY_TYPE_DISEASE) {
                            loadVisitList();
                        } else {
                            loadDoctorVisitList();
                        }
                    }
                }
                // 无网络的情况
                if (TextUtils.isEmpty(networkType)) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    private void initPullLabel() {
        // Only the start (pull-down) loading layout is taken, so the last-updated label appears in
        // the top header and not in the pull-up footer.
        pullLabel = listView.getLoadingLayoutProxy(true, false);
        pullLabel.setLastUpdatedLabel("");
    }

    public void clearDocIndex() {
        docIndexList = null;
    }

    /**
     * 加载门住急数量并更新tab
     */
    private void loadVisitCounts() {
        // Counts are requested only when a doctor is known, so disease mode without a doctor extra
        // keeps whatever visitCounts already holds. An empty pid or doctor id ends the call
        // without a request, and a null disease is sent as an empty string.
        if (doctor != null) {
            String doctorId = doctor.getDoctorId();
            String hospitalNo = doctor.getHospitalNo();
            String pid = MainApplication.getCurrentPid();
            if (TextUtils.isEmpty(pid)) {
                return;
            }
            if (TextUtils.isEmpty(doctorId)) {
                return;
            }
            if (displayType == DISPLAY_TYPE_DOCTOR) {

            }
            HttpHelper.getWithLog(ApiUrls.buildGetUrl(ApiUrls.DOCTOR_STATISTIC_PATH,
                    new String[] {"pid", "doctorId", "hospitalNo", "disease" },
                    new String[] { pid, doctorId, hospitalNo,
                            disease != null ? disease : "" }),
            new JsonTokenResponseHandler("utf-8") {

                @Override
                public void onEntry(BaseEntry baseEntry) {
                    String data = baseEntry.getData();
                    JSONArray jsonArray = JSON.parseArray(data);
                    // The map is cleared before refilling, so types missing from the response show
                    // 0. Each code must be a numeric string, and codes that VisitType.getRc does
                    // not recognise are dropped.
                    visitCounts.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // 门住急分类枚举内包含，才放入map
                        if (VisitType.getRc(Integer.valueOf(Integer
                                .parseInt(jsonObject.getString("code")))) != null) {
                            visitCounts.put(jsonObject.getString("code"),
                                    jsonObject.getIntValue("count"));
                        }
                    }
                    updateTabCounts();

                }
            });

        }
    }

    private void loadVisitList() {
        // Both the user id and the pid are needed. The request carries no page, and the response
        // replaces visitRecords as a whole.
        String userId = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (TextUtils.isEmpty(pid)) {
            return;
        }
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/clinic_visit/list##1.2.2##",
                new String[] { "userId", "pid", "disease" }, new String[] {
                        userId, pid, disease }), new JsonTokenResponseHandler(
                "utf-8") {

            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                PatientMedicineInfo patientMedicineInfo = JSON.parseObject(data,
                        PatientMedicineInfo.class);
                visitRecords = patientMedicineInfo.getContent();
                adapter.setVisitRecordsAndVotes(visitRecords, docIndexList);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The wait dialog is created once and shared with loadDoctorVisitList, so
                // overlapping requests show and dismiss the same dialog.
                if (loadingDialog == null) {
                    loadingDialog = CustomDialog.createWaitDialog(
                            SickVisitDetailActivity.this, "");
                }
                CustomDialog.showIfActive(loadingDialog);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh indicator is
                // stopped here for either outcome.
                CustomDialog.dismissIfActive(loadingDialog);
                listView.onRefreshComplete();
            }
        });

    }

    /**
     * 加载相应doctor的门住急数据
     */
    private void loadDoctorVisitList() {
        final String userId = MainApplication.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        final String pid = MainApplication.getCurrentPid();
        // doctor must be set before this runs. A request is sent only when the user id, pid,
        // doctor id and hospital number are all non-empty.
        String doctorId = doctor.getDoctorId();
        final String hospitalNo = doctor.getHospitalNo();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(pid)
                && !TextUtils.isEmpty(doctorId) && !TextUtils.isEmpty(hospitalNo)) {
            // The page this request asks for is captured, so the failure handler can tell whether
            // currentPage has moved on since the request was sent.
            final int requestPage = currentPage;
            HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/doctor/p_visit_list##1.2.2##",
                            new String[]{"hospitalNo", "doctorId", "userId", "pid",
                                    "currentPage", "disease"},
                            new String[]{hospitalNo, doctorId, userId, pid,
                                    String.valueOf(currentPage),disease != null ? disease : disease}),
                    new JsonTokenResponseHandler("utf-8") {
                        @Override
                        public void onEntry(BaseEntry baseEntry) {
                            if (visitRecords == null) {
                                visitRecords = new ArrayList<ClinicVisitRecord>();
                            }
                            listView.onRefreshComplete();
                            String data = baseEntry.getData();
                            PatientMedicineInfo patientMedicineInfo = JSON
                                    .parseObject(data, PatientMedicineInfo.class);
                            // 存在分页
                            ArrayList<ClinicVisitRecord> sickDetailsListTemp = patientMedicineInfo
                                    .getContent();
                            // Page 1 replaces the list and every later page appends. The check
                            // reads the live field, not requestPage.
                            if (currentPage == 1) {
                                visitRecords.clear();
                            }
                            visitRecords.addAll(sickDetailsListTemp);
                            adapter.setVisitRecordsAndVotes(visitRecords,
                                    docIndexList);

                            // The vote index is fetched only once per cleared state; later pages
                            // reuse it.
                            if (docIndexList == null) {
                                loadDocIndex();
                            }
                            // 保存当前请求参数
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("hospitalNo", hospitalNo);
                                    jsonObject.put("userId", userId);
                                    jsonObject.put("pid", pid);
                                    jsonObject.put("currentPage", currentPage);
                                    jsonObject.put("disease", disease);
                                    CacheUtils.saveCurrentVisitDoctorNetParams(jsonObject.toString());
                                }
                            }).start();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            if (loadingDialog == null) {
                                loadingDialog = CustomDialog.createWaitDialog(
                                        SickVisitDetailActivity.this, "");
                            }
                            CustomDialog.showIfActive(loadingDialog);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Unlike loadVisitList, onFinish here only closes the dialog; the
                            // refresh indicator is stopped in onEntry and onFailure.
                            CustomDialog.dismissIfActive(loadingDialog);
                        }

                        @Override
                        public void onFailure(int httpCode, Header[] responseHeaders,
                                                  Throwable throwable, String rawJsonData,
                                                  BaseEntry errorResponse) {
                            super.onFailure(httpCode, responseHeaders, throwable,
                                    rawJsonData, errorResponse);
                            listView.onRefreshComplete();
                            // A failed page above 1 rolls back so the next pull-up asks for it
                            // again; for example requestPage 3 with currentPage still 3 goes back
                            // to 2. Page 1 is never decremented, and nothing is rolled back if
                            // currentPage has already changed.
                            if (requestPage > 1 && currentPage == requestPage) {
                                currentPage--;
                            }
                        }
                    });

        }
    }

    private void loadDocIndex() {
        String userId = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();
        // No empty-id checks are made here. The response replaces the index, and the adapter is
        // refreshed with the current records, which may still be null.
        String url = com.landatro.tiantanmrb.common.http.ApiUrls.buildSecondaryGetUrl(ApiUrls.WAITING_VOTE_CLINICS_PATH,
                new String[]{"userId", "pid"},
                new String[]{userId, pid});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                docIndexList = JSON.parseArray(data, DocIndex.class);
                adapter.setVisitRecordsAndVotes(visitRecords, docIndexList);
            }
        });
    }

    /**
     * 更新tab显示条件
     */
    private void updateTabCounts() {
        // 门住急数量初始化为0
        int inHospitalCount = 0;
        // Counts start at 0, so an empty map or a missing code shows 0 on that tab.
        int outPatientCount = 0;
        int emergencyCount = 0;
        // 门住急type 判断
        if (!visitCounts.isEmpty()) {
            // 住
            inHospitalCount = visitCounts.containsKey(""
                    + VisitType.IN_HOSPITAL.getCode()) ? visitCounts.get(""
                    + VisitType.IN_HOSPITAL.getCode()) : 0;
            // 门
            outPatientCount = visitCounts.containsKey(""
                    + VisitType.OUT_PATIENT.getCode()) ? visitCounts.get(""
                    + VisitType.OUT_PATIENT.getCode()) : 0;
            // 急
            emergencyCount = visitCounts.containsKey(""
                    + VisitType.EMERGENCY.getCode()) ? visitCounts.get(""
                    + VisitType.EMERGENCY.getCode()) : 0;
        }
        // 配置 显示 数量
        setTabContent(inHospitalTab, "", "" + inHospitalCount,
                R.drawable.shape_visittype_z);
        // Each tab is given only a number; its label text is set to an empty string.
        setTabContent(outPatientTab, "", "" + outPatientCount,
                R.drawable.shape_visittype_m);
        setTabContent(emergencyTab, "", "" + emergencyCount,
                R.drawable.shape_visittype_j);
    }

    private void setupTitleBar() {
        // 左侧导航
        this.titleBar.setBtnLeft(R.mipmap.nav_back);
        // 右侧导航
        if (displayType == DISPLAY_TYPE_DISEASE) {
            // In disease mode the add icon is set but made invisible, so it keeps its space; other
            // modes remove the button from layout. onActivityResult may later swap its icon.
            this.titleBar.setBtnRight(R.mipmap.nav_add);
            titleBar.getBtnRight().setVisibility(View.INVISIBLE);
        } else {
            titleBar.getBtnRight().setVisibility(View.GONE);
        }
    }

    private void setTabContent(LinearLayout tab, String displayText,
                               String displayNum, int drawableRes) {
        // Every tab layout must contain children with these ids; the same lookup is used for all
        // three tabs.
        TextView iconTextView = (TextView) tab
                .findViewById(R.id.display_text);
        iconTextView.setText(displayText);

        TextView num = (TextView) tab
                .findViewById(R.id.display_number);
        num.setText(displayNum);

        ImageView visitType = (ImageView) tab.findViewById(R.id.hight_light);
        visitType.setImageResource(drawableRes);
    }

    @Override
    public void onClick(View v) {
        // bindListeners attaches this listener only to the left button, and both buttons close the
        // activity.
        switch (v.getId()) {
            // 返回键
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private enum VisitLoadMode {
        LOAD_DISEASE_VISIT, LOAD_DOCTOR_VISIT, LOAD_DOCTOR_DISEASE_VISIT
    }
}
