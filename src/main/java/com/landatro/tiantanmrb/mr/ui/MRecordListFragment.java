/*
 * Shows the user's clinic visit records in a pull-to-refresh list. Records load page by page from
 * the clinic visit list endpoint, are merged with waiting-vote entries, and fall back to a local
 * cache when no network type name is reported. restoreState picks the first data source, and after
 * that loadVisitRecords sends the page number plus any filters that buildRequestParams builds from
 * lists set by onFilterConditionEvent. On success it replaces or extends the records and calls
 * refreshListView, which chooses between the list and one of three blank layouts and sets the
 * parent's filter button icon. currentPage, firstVisiblePos, docIndexes and the four filter lists
 * are state shared by these callbacks, and the filter event only arrives between the EventBus
 * registration in onCreate and the unregistration in onDestroy.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseFragment;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.refresh.ILoadingLayout;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.adapter.ClinicVisitRecordAdapter;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.FilterCondition;
import com.landatro.tiantanmrb.mr.vo.VisitRecordWrapper;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MRecordListFragment extends BaseFragment {

    /**
     * 上传中的病历ID
     */
    public static ArrayList<String> uploadingVisitIds = new ArrayList<String>();
    /**
     * 刷新界面
     */
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Proxy for the pull-from-start header only (getLoadingLayoutProxy(true, false)); its label is
     * set to "none" at setup and to the current time on each pull-down refresh.
     */
    private ILoadingLayout headerLayout;
    /**
     * 诊疗记录列表
     */
    private ListView listView;
    /**
     * 诊疗记录适配器
     */
    private ClinicVisitRecordAdapter adapter;
    /**
     * 过滤空白页面布局
     */
    private FrameLayout blankLayout;
    /**
     * 未关注任何卡
     */
    private LinearLayout noCardLayout;
    /**
     * 有关注的卡
     */
    private LinearLayout haveCardLayout;
    /**
     * 无记录
     */
    private LinearLayout filterBlankLayout;
    /**
     * 关注按钮
     */
    private Button bindCardButton;
    /**
     * 刷新按钮
     */
    private Button refreshButton;
    /**
     * 公共数据提示
     */
    private LinearLayout publicDataTypeLayout;
    private Button publicDataTypeButton;
    /**
     * 当前用户ID
     */
    private String userId;
    /**
     * 最后更新时间
     */
    private String lastUpdateTime = "";
    /**
     * Sent as the page number of the next list request, then overwritten by the page number the
     * server returns; pull-up increments it before the request and a failed request past page 1
     * decrements it again.
     */
    private int currentPage = 1; // 默认初次加载的页面是记录列表的第一页
    /**
     * Row index passed to setSelection after every list refresh and vote load, so returning from a
     * detail screen scrolls back; it is also saved into the state bundle.
     */
    private int firstVisiblePos;

    /**
     * 记录列表
     */
    private ArrayList<ClinicVisitRecord> visitRecords;
    /**
     * Waiting-vote entries handed to the adapter together with visitRecords. Null means not loaded
     * yet, which makes refreshListView request them; resetDocIndexes sets it back to null before a
     * pull-down reload.
     */
    private List<DocIndex> docIndexes;
    /**
     * These four filter lists hold the labels chosen in the last filter event. buildRequestParams
     * turns each non-empty one into a request field, and refreshListView treats any non-empty one
     * as an active filter.
     */
    private ArrayList<String> medicalTypes;
    private ArrayList<String> visitTypes;
    private ArrayList<String> visitDates;
    private ArrayList<String> diseases;
    /**
     * Created once on the first request start and then reused, only shown or dismissed by later
     * requests.
     */
    private CustomDialog loadingDialog;

    private MainActivity mainActivity;
    /**
     * Set through setParentFragment; refreshListView checks it for null before changing its filter
     * button, and detail screens are started through it with request code 8213 so the result goes
     * to the parent.
     */
    private MrFragment parentFragment;
    FilterCondition filterCondition;

    /**
     * 加载数据类型
     *
     */
    private enum DataLoadType {
        // 加载诊疗记录
        LOAD_VISIT_DATA,
        // 加载筛选信息
        LOAD_CHOOSE_DATA

    }

    public static MRecordListFragment newInstance() {
        return new MRecordListFragment();
    }
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the XML root are not applied to
        // the returned view.
        View view = inflater.inflate(R.layout.fragment_mrecord_list, null);
        return view;
    }

    @Override
    public void initView(View view) {
        // Only view lookups happen here; restoreState and initData use these views, so both depend
        // on this having run first.
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_pulltorefreshlistview);
        blankLayout = (FrameLayout) view.findViewById(R.id.fl_blank);
        noCardLayout = (LinearLayout) view.findViewById(R.id.ll_blank_noCard);
        haveCardLayout = (LinearLayout) view.findViewById(R.id.ll_blank_haveCard);
        filterBlankLayout = (LinearLayout) view.findViewById(R.id.ll_blank_filter);
        bindCardButton = (Button) view.findViewById(R.id.btn_bindCard);
        refreshButton = (Button) view.findViewById(R.id.btn_refresh);
        publicDataTypeLayout = (LinearLayout) view.findViewById(R.id.ll_publicDataType);
        publicDataTypeButton = (Button) view.findViewById(R.id.bt_publicDataType);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The data source is picked in a fixed order: records already in memory (for example
        // restored from cache) are redrawn without a request, an empty network type name counts as
        // offline and shows the cached list, and otherwise page currentPage is requested.
        // restoreState also creates listView and the adapter, which initData needs.
        userId = MainApplication.getCurrentUserId();
        // BOTH enables pull-down for a first-page reload and pull-up for the next page; onRefresh
        // tells them apart by the current mode.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderLayout();
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new ClinicVisitRecordAdapter(appContext);
        adapter.setFragment(this);
        listView.setAdapter(adapter);
        if (visitRecords != null && visitRecords.size() > 0) {
            refreshListView();
        } else if (TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(appContext))) {
            showCachedVisitRecords();
        } else {
            loadVisitRecords();
        }
    }

    /**
     * 刷新就诊列表
     *
     * @param filterCondition
     */
    @Subscribe
    public void onFilterConditionEvent(FilterCondition filterCondition) {
        // A null event keeps the previous filter lists but still resets to page 1 and reloads.
        if (filterCondition != null) {
            medicalTypes = filterCondition.getMedicalTypes();
            visitTypes = filterCondition.getVisitTypes();
            visitDates = filterCondition.getVisitDates();
            diseases = filterCondition.getDiseases();
        }
        // 重置当前页
        currentPage = 1;
        // 开始加载病历数据
        loadVisitRecords();
    }

    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        // The key spelling must match the one read in onRestoreViewState.
        outState.putInt("firstVisiablePos", firstVisiblePos);
        if (visitRecords != null) {
            // onRestoreViewState reads the list back from CacheUtils rather than from this bundle
            // entry.
            outState.putSerializable("visitRecordList", visitRecords);
        }
    }

    @Override
    protected void onRestoreViewState(Bundle savedInstanceState) {
        super.onRestoreViewState(savedInstanceState);
        if (savedInstanceState != null) {
            firstVisiblePos = savedInstanceState.getInt("firstVisiablePos");
            // The cached list is the one written after the last successful load, and restoreState
            // then redraws it instead of requesting page currentPage.
            visitRecords = CacheUtils.loadVisitRecordList();
        }
    }

    @Override
    public void initData() {
        publicDataTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看公共数据类型；并隐藏公共数据提示框
                if(appContext !=null){
                    // The banner button does nothing until a URL has been stored. Once it opens
                    // the page, it hides the banner and stores false under "publicDataType", which
                    // keeps refreshListView from showing the banner again.
                    String url = (String) SharedPreferencesUtils.get(appContext, AppConstants.KEY_PUBLIC_DATA_URL, "");
                    if(!TextUtils.isEmpty(url)){
                        Intent intent = new Intent(appContext, HtmlActivity.class);
                        intent.putExtra("urlType", 14);
                        intent.putExtra("url",url);
                        startActivity(intent);
                        publicDataTypeLayout.setVisibility(View.GONE);
                        SharedPreferencesUtils.put(appContext, "publicDataType", Boolean.valueOf(false));
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstVisiblePos = listView.getFirstVisiblePosition(); // 记录当前ListView滑动到的第一个条目，便于返回后回到此处
                int headerViewsCount = listView.getHeaderViewsCount();
                // position counts list header views while the adapter does not, so with one header
                // a tap at position 3 reads adapter item 2.
                ClinicVisitRecord clinicVisitRecord = (ClinicVisitRecord) adapter.getItem(position - headerViewsCount);
                String visitId = clinicVisitRecord.getVisitId();
               // Whether the row's vote badge is showing is forwarded as the isVote extra to the
               // detail screen.
               int visibility = view.findViewById(R.id.tv_vote).getVisibility();
                
                // A record still being uploaded cannot be opened; only a toast is shown.
                if (uploadingVisitIds.contains(visitId)) { // 上传中
                    CommonUtils.showToast("病历上传中，请稍候…");
                } else {
                    String visitType = clinicVisitRecord.getVisitType();
                    // "2" is the code buildRequestParams sends for the physical examination filter
                    // label, and such records open their own screen instead of the detail screen.
                    if ("2".equals(visitType)) // 体检
                    {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                        Intent intent = new Intent(appContext, PhysicalExaminationActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(appContext, MRecordDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                        if (visibility == View.VISIBLE) {
                            bundle.putBoolean("isVote", true);
                        } else {
                            bundle.putBoolean("isVote", false);
                        }
                        intent.putExtras(bundle);
                        // Started through the parent fragment, so that fragment, not this one,
                        // receives the result.
                        parentFragment.startActivityForResult(intent, 8213);
                    }
                }
            }
        });

        adapter.setOnReportTagClickListener(new ClinicVisitRecordAdapter.OnReportTagClickListener() {
            @Override
            public void onReportTagClick(ClinicVisitRecord clinicVisitRecord, String reportType, int reportCount) {
                // Report type "7" opens the scan screen with only the record. Other types open the
                // React Native screen on API 21 and later, or the native report screen with the
                // type and count on older versions.
                if ("7".equals(reportType)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                    Intent intent = new Intent(appContext, PhysicalExaminationScanActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    firstVisiblePos = listView.getFirstVisiblePosition(); // 记录当前ListView滑动到的第一个条目，便于返回后回到此处
                    if (Build.VERSION.SDK_INT >= 21) {
                        // The React Native screen takes no extras, so its parameters go through
                        // the cache: this starts from the list request JSON that loadVisitRecords
                        // saves after each successful load, and adds the tapped record's keys.
                        String currentVisitTagNetParams = CacheUtils.getCurrentVisitTagNetParams();
                        JSONObject jsonObject = JSON.parseObject(currentVisitTagNetParams);
                        jsonObject.put("hospitalNo",clinicVisitRecord.getHospitalNo());
                        jsonObject.put("reportType",reportType);
                        jsonObject.put("visitId", clinicVisitRecord.getVisitId());
                        jsonObject.put("patientId", clinicVisitRecord.getPatientId());
                        CacheUtils.saveCurrentVisitTagNetParams(jsonObject.toString());
                        CacheUtils.saveCurrentVisitTagDataCount(reportCount);
                        Intent intent = new Intent(appContext, MyReactNativeActivity.class);
                        // The React Native activity gets no extras; the value stored under
                        // "RNModuleEnter" just before starting it (here "reportScanTag", in
                        // openBindCard "bandCard") is the only thing that varies between its
                        // launches.
                        SharedPreferencesUtils.put(MainApplication.getAppContext(), "RNModuleEnter", "reportScanTag");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(appContext, DiagnoseReportScanActivity.class);
                        Bundle bundle = new Bundle();
                        // The native screen receives the same type, count and record that the
                        // React Native path passes through the cache.
                        bundle.putInt("enterflag", 2);
                        bundle.putString("reportType", reportType);
                        bundle.putInt("reportCount", reportCount);
                        bundle.putSerializable("clinicVisitRecord", clinicVisitRecord);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The network type is read once per refresh, before either branch runs, and is
                // checked again at the end.
                String networkType = NetworkUtils.getNetworkTypeName(appContext);
                // 获取当前刷新的方向
                PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {
                    lastUpdateTime = DateUtil.currentDateTime();
                    headerLayout.setLastUpdatedLabel("最后更新: " + lastUpdateTime);
                    // Clearing docIndexes makes the refreshListView call after this load fetch
                    // waiting-vote data again.
                    resetDocIndexes();
                    // 刷新为第一页
                    currentPage = 1;
                    // 初始化默认加载的病历记录列表
                    loadVisitRecords();

                } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(currentMode)) {
                    // 网络异常
                    if (TextUtils.isEmpty(networkType)) {
                        CommonUtils.showToastRes(R.string.tip_no_internet);
                    } else {
                        // The page is advanced before the request; loadVisitRecords sends
                        // currentPage as it is at the time of the call, and a failed request moves
                        // it back.
                        currentPage++;
                        loadVisitRecords();
                    }
                }
                //  没有网的时候
                if (TextUtils.isEmpty(networkType)) {
                    // Without a network type the spinner is stopped here for both directions
                    // rather than waiting for a request callback.
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });

        bindCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBindCard();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same offline rule as restoreState; the page is not reset, so this reloads
                // whatever page currentPage holds.
                if (TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(appContext))) {
                    showCachedVisitRecords();
                }else {
                    loadVisitRecords();
                }
            }
        });
    }

    /**
     * Builds the list request from currentPage, the user id, the current pid and the filter lists,
     * posts it as JSON, and handles the three callbacks: start shows the loading dialog, success
     * merges the page into visitRecords, failure rolls back the page number.
     */
    public void loadVisitRecords() {
        // Page 1 resets so that refreshListView and loadWaitingVoteData select the first row once
        // this response arrives; later pages keep the current scroll position.
        firstVisiblePos = currentPage == 1 ? 0 : listView.getFirstVisiblePosition();
        String pid = MainApplication.getCurrentPid();
        JSONObject requestJson = new JSONObject();
        requestJson.put("currentPage", currentPage);
        requestJson.put("userId", userId);
        requestJson.put("pid", pid);
        // buildRequestParams adds fields to the same object and returns it, so the reassignment
        // keeps the same instance.
        requestJson = buildRequestParams(requestJson);// 为当前请求json对象添加过滤条件参数
        final StringEntity entity = new StringEntity(requestJson.toString(), AppConstants.UTF8);
        Logger.e("addition to filter condition param result:::" + requestJson.toString());
        // A final copy is needed by the callbacks: success caches it for the report-tag screen,
        // and failure compares its page with currentPage.
        final JSONObject finalRequestJson = requestJson;
        // The URL carries a fixed hospitalNo query parameter; the body carries page, user and
        // filter data.
        HttpHelper.postEntity(appContext, ApiUrls.buildGetUrl("/app/clinic_visit/list##1.0.0.1##", new String[]{"hospitalNo"}, new String[]{"400686320"}), entity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                CustomDialog.dismissIfActive(loadingDialog);
                pullToRefreshListView.onRefreshComplete();
                // Restores both pull directions after every successful load.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                if (visitRecords == null) {
                    visitRecords = new ArrayList<ClinicVisitRecord>();
                }
                String data = baseEntry.getData();
                VisitRecordWrapper visitRecordWrapper = JSON.parseObject(data, VisitRecordWrapper.class);
                // The server's page number replaces the local one. Page 1 replaces the whole list
                // and any later page is appended: with 20 records held and page 2 returning 10,
                // the list becomes 30.
                currentPage = visitRecordWrapper.getCurrentPage();
                List<ClinicVisitRecord> list = visitRecordWrapper.getContent();
                if (currentPage == 1) {
                    visitRecords.clear();
                }
                visitRecords.addAll(list);
                refreshListView();

                // A snapshot is handed to the background thread so a later clear or append of
                // visitRecords on the UI thread does not change the list while it is being cached.
                final ArrayList<ClinicVisitRecord> recordsToSave = new ArrayList<ClinicVisitRecord>(visitRecords);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This saved request JSON is what the report-tag click reads back and
                        // extends with the tapped record's keys.
                        CacheUtils.saveCurrentVisitTagNetParams(finalRequestJson.toString());
                        CacheUtils.saveVisitRecordList(recordsToSave);
                    }
                }).start();

            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog needs a context, so it is only created when appContext is set;
                // showIfActive is still called when it stays null.
                if (loadingDialog == null && appContext != null) {
                    loadingDialog = CustomDialog.createWaitDialog(appContext, "正在加载...");
                }
                CustomDialog.showIfActive(loadingDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                pullToRefreshListView.onRefreshComplete();
                CustomDialog.dismissIfActive(loadingDialog);
                // The page is only rolled back if it still equals the page this request sent and
                // is above 1. For example, pull-up moves page 2 to 3, the request fails, and
                // currentPage returns to 2; page 1 is never decremented.
                if (currentPage > 1 && currentPage == finalRequestJson.getIntValue("currentPage")) {
                    currentPage--;
                }

                if (uploadingVisitIds != null && uploadingVisitIds.size() > 0) {
                    // Emptying the list after a failed load means taps on those rows are no longer
                    // blocked by the upload check, and the redraw applies that to the visible
                    // rows.
                    uploadingVisitIds.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //获取待投票数据
    private void loadWaitingVoteData() {
        // Only the success callback sets docIndexes, so after a failed request it stays null and
        // the next refreshListView asks again. The scroll position is restored before the adapter
        // gets both lists.
        String pid = MainApplication.getCurrentPid();
        HttpHelper.getWithLog(ApiUrls.buildSecondaryGetUrl("/mocirevote/clinicvote/getwaitingvoteclinics##1.0.0##", new String[]{"userId", "pid"}, new String[]{userId, pid}), new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                docIndexes = JSON.parseArray(data, DocIndex.class);
                listView.setSelection(firstVisiblePos);
                adapter.setVisitRecordsAndVotes(visitRecords, docIndexes);
            }
        });
    }

    public void showCachedVisitRecords() {
        // Replaces the in-memory list with the cached one; a null result is drawn by
        // refreshListView as an empty list.
        visitRecords = CacheUtils.loadVisitRecordList();
        refreshListView();
    }

    /**
     * 处理用户过滤操作，构造标准的接口参数
     *
     * @param requestJson 原始接口参数
     * @return 包含用户过滤条件的接口参数
     */
    private JSONObject buildRequestParams(JSONObject requestJson) {
        // 有选择数据来源
        if (medicalTypes != null && medicalTypes.size() > 0) {
            JSONArray dataResoures = new JSONArray();
            String medicalType;
            for (Iterator<String> iter = medicalTypes.iterator(); iter.hasNext(); ) {
                medicalType = iter.next();
                // "院方" maps to 1 and any other label maps to 2.
                dataResoures.add(medicalType.equals("院方") ? 1 : 2);
            }
            requestJson.put("dataResoures", dataResoures);
        }
        // 有选择就诊类型
        if (visitTypes != null && visitTypes.size() > 0) {
            JSONArray visitTypeArray = new JSONArray();
            String visitTypeItem;
            for (Iterator<String> iter = visitTypes.iterator(); iter.hasNext(); ) {
                visitTypeItem = iter.next();
                // Labels map to visit type codes 门诊 "0", 住院 "1", 体检 "2" and 急诊 "3". Any other
                // label is dropped, but the visitTypes field is still sent, possibly as an empty
                // array.
                switch (visitTypeItem) {
                    case "门诊":
                        visitTypeArray.add("0");
                        break;
                    case "住院":
                        visitTypeArray.add("1");
                        break;
                    case "体检":
                        visitTypeArray.add("2");
                        break;
                    case "急诊":
                        visitTypeArray.add("3");
                        break;
                    default:
                        break;
                }
            }
            requestJson.put("visitTypes", visitTypeArray);
        }
        // 有选择年份
        if (visitDates != null && visitDates.size() > 0) {
            JSONArray yearCondition = new JSONArray();
            String currentYear = DateUtil.yearOf(new Date());
            Integer intCurrentYear = Integer.valueOf(currentYear);
            String visitDateItem;
            for (Iterator<String> iter = visitDates.iterator(); iter.hasNext(); ) {
                visitDateItem = iter.next();
                JSONObject jsonObject = new JSONObject();
                // "更早" becomes isCurrentYear 1 with the current year minus five. Any other label
                // is sent as the year itself with isCurrentYear 0.
                if ("更早".equals(visitDateItem)) {
                    jsonObject.put("isCurrentYear", 1);
                    String year = String.valueOf(intCurrentYear - 5);
                    jsonObject.put("year", year);
                } else {
                    jsonObject.put("isCurrentYear", 0);
                    jsonObject.put("year", visitDateItem);

                }
                yearCondition.add(jsonObject);
            }
            requestJson.put("yearCondition", yearCondition);
        }
        // 有选择疾病
        if (diseases != null && diseases.size() > 0) {
            JSONArray diseaseArray = new JSONArray();
            String diseaseItem;
            for (Iterator<String> iter = diseases.iterator(); iter.hasNext(); ) {
                diseaseItem = iter.next();
                // Disease labels are sent unchanged.
                diseaseArray.add(diseaseItem);
            }
            requestJson.put("diseases", diseaseArray);
        }

        return requestJson;
    }

    /**
     * 刷新ListView
     */
    private void refreshListView() {
        // 判断当前关注的卡数量
        ArrayList<Attention> att = CacheUtils.loadAttentionList(appContext);
        int carCount = 0;
        for (Attention attention : att) {
            if (attention.getShowFlag() == 1) {
                carCount = attention.getCardCount();
            }
        }
        // 获取就诊列表长度
        int recordListLen = 0;
        if (visitRecords != null) {
            recordListLen = visitRecords.size();
        }
        // With no records the list is hidden and one blank layout is shown, in priority order. An
        // active filter shows the filter blank with the filtered icon. Otherwise, followed cards
        // (carCount above 0) show the have-card blank and enable the filter button. Otherwise the
        // no-card blank is shown and the filter button is disabled.
        if (recordListLen == 0) {
            publicDataTypeLayout.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);

            if ((medicalTypes != null && medicalTypes.size() > 0) || (visitTypes != null && visitTypes.size() > 0) || (visitDates != null && visitDates.size() > 0) || (diseases != null && diseases.size() > 0)) {
                if (parentFragment != null) {
                    parentFragment.getFilterButton().setImageResource(R.mipmap.nav_screened);
                }
                noCardLayout.setVisibility(View.INVISIBLE);
                haveCardLayout.setVisibility(View.INVISIBLE);
                filterBlankLayout.setVisibility(View.VISIBLE);

            } else if (carCount > 0) {
                if (parentFragment != null) {
                    parentFragment.getFilterButton().setImageResource(R.mipmap.nav_screen);
                    parentFragment.getFilterButton().setClickable(true);
                }
                noCardLayout.setVisibility(View.INVISIBLE);
                filterBlankLayout.setVisibility(View.INVISIBLE);
                haveCardLayout.setVisibility(View.VISIBLE);

            } else {
                if (parentFragment != null) {
                    parentFragment.getFilterButton().setImageResource(R.mipmap.nav_screen_disable);
                    parentFragment.getFilterButton().setClickable(false);
                }
                haveCardLayout.setVisibility(View.INVISIBLE);
                filterBlankLayout.setVisibility(View.INVISIBLE);
                noCardLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // 显示公共数据类型，显示有数据，没显示弹框。
            if ((medicalTypes != null && medicalTypes.size() > 0) || (visitTypes != null && visitTypes.size() > 0) || (visitDates != null && visitDates.size() > 0) || (diseases != null && diseases.size() > 0)) {
                if (parentFragment != null) {
                    parentFragment.getFilterButton().setImageResource(R.mipmap.nav_screened);
                }
            } else {
                if (parentFragment != null) {
                    parentFragment.getFilterButton().setImageResource(R.mipmap.nav_screen);
                }
            }

            pullToRefreshListView.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
            // 获取公共类型显示状态
            boolean publicDataType = (Boolean) SharedPreferencesUtils.get(appContext, "publicDataType", Boolean.valueOf(false));
            if (publicDataType) {
                publicDataTypeLayout.setVisibility(View.VISIBLE);
            } else {
                publicDataTypeLayout.setVisibility(View.GONE);
            }

        }
        // Every path ends by restoring the scroll row and handing records and votes to the
        // adapter; votes are only requested while docIndexes is null.
        listView.setSelection(firstVisiblePos);
        adapter.setVisitRecordsAndVotes(visitRecords, docIndexes);
        if (docIndexes == null) {
            loadWaitingVoteData();
        }
    }

    /**
     * 清空过滤条件
     */
    public void clearFilterConditions() {
        // The lists are emptied in place, so the next buildRequestParams and refreshListView see
        // no filter; reloading is left to the caller, as reloadFirstPage does.
        if (medicalTypes != null) {
            medicalTypes.clear();
        }
        if (visitTypes != null) {
            visitTypes.clear();
        }
        if (visitDates != null) {
            visitDates.clear();
        }
        if (diseases != null) {
            diseases.clear();
        }
    }

    /**
     * 获取首页数据
     */
    public void reloadFirstPage() {
        // 清空过滤条件
        clearFilterConditions();
        // 重置当前页
        currentPage = 1;
        // 开始加载病历数据
        loadVisitRecords();
    }

    /**
     * 重新加载待投票诊疗记录
     */
    public void loadWaitingVoteClinics() {
        // Public entry point for refetching waiting-vote data without reloading the records.
        loadWaitingVoteData();
    }

    /**
     * 重置待投票诊疗记录数据
     */
    public void resetDocIndexes() {
        // Only clears the field; the next refreshListView is what triggers the new request.
        docIndexes = null;
    }

    private void openBindCard() {
        // 关注卡
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "RNModuleEnter", "bandCard");
        Intent intent = new Intent(appContext, MyReactNativeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before any FilterCondition event can reach
        // onFilterConditionEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared list is emptied before the fragment goes away.
        if (visitRecords != null) {
            visitRecords.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initHeaderLayout() {
        // Only the pull-from-start header gets a last-updated label; the pull-up footer keeps its
        // default text.
        headerLayout = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        headerLayout.setLastUpdatedLabel("最后更新: 无");
    }


    public void setParentFragment(MrFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    public void setCurrentPage(int currentPage) {
        // Takes effect on the next loadVisitRecords, which sends this value and chooses from it
        // whether to reset the scroll row.
        this.currentPage = currentPage;
    }
}
