/*
 * Loads a server-paged list of document index entries for one report class or type, filtered by
 * the lists passed in its arguments, and shows them as date groups in a pull-to-refresh expandable
 * list. restoreState reads the arguments and wires the adapter, onStart either redisplays a saved
 * list or requests the first page, and initData attaches the click and refresh listeners. Pulling
 * down asks for page 1 again and pulling up asks for the next page; each response replaces or
 * extends docIndexList, which is then regrouped and redrawn. Tapping an entry turns its group and
 * child position into an index into docIndexList and opens a viewer chosen by report type and API
 * level.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseFragment;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.tiantanmrb.common.view.refresh.ILoadingLayout;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.adapter.DocIndexAdapter;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.DocIndexGroupByDate;
import com.landatro.tiantanmrb.mr.vo.DocIndexWrapper;
import com.landatro.tiantanmrb.mr.vo.ReportInfoWrapper;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Date;

/**
 * 电子病历 - 分类展示或扫描件 侧滑窗口
 */
public class MRecordSideSlipCategoryFragment extends BaseFragment {

    /**
     * currentPage=1时表示查询最新数据, 递增表示查询下一页
     */
    private int currentPage = 1;
    /**
     * Every page received so far, in arrival order; page 1 replaces it and later pages append to
     * it. Child clicks index into it by flat position, and it is written to the saved state.
     */
    private ArrayList<DocIndex> docIndexList;
    /**
     * Last parsed response; its currentPage decides whether docIndexList is cleared before the new
     * entries are added.
     */
    private DocIndexWrapper docIndexWrapper;

    private PullToRefreshExpandableListView refreshListView;
    private ExpandableListView expandableListView;
    /**
     * Header loading layout of the list, whose last-updated label is rewritten on each pull-down.
     */
    private ILoadingLayout headerLayout;



    private MainActivity hostActivity;                  //主窗口

    private TextView categoryTitleView;                 //报告分类名称
    private TextView categoryCountView;                 //报告分类的总数
    private String reportTypeName;
    /**
     * Receives the date groups built from docIndexList in showReports; child clicks are mapped
     * back to docIndexList through its group sizes.
     */
    private DocIndexAdapter adapter;

    /**
     * Filter labels taken from the arguments; any of them may be null or empty, and then
     * buildFilterParams leaves that key out of the request.
     */
    private ArrayList<String> filterMedicalTypes;       //筛选查询条件类型项
    private ArrayList<String> filterVisitTypes;
    private ArrayList<String> filterReportTypes;
    private ArrayList<String> filterVisitDates;
    private ArrayList<String> filterDiseases;

    //上一次将列表更新的时间
    private String lastUpdateTime = "";
    //用户ID
    private String userId;
    //报告类别
    private String reportType;
    //报告分类
    private String reportClass;
    //报告分类数量
    private int reportClassCount;
    //记录分组里被选中的位置
    private int selectedGroupPosition = -1;
    //目录信息封装对象
    private ReportInfoWrapper reportInfo;


    /**
     * Returns a bare instance; restoreState reads reportType, reportClass, reportTypeName,
     * reportClassCount and the filter lists from getArguments, so arguments carrying them need to
     * be set on the result before it is shown.
     */
    public static MRecordSideSlipCategoryFragment newInstance() {
        MRecordSideSlipCategoryFragment instance = new MRecordSideSlipCategoryFragment();
        return instance;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.sideslip_mrecord_category, null);
        return view;
    }

    @Override
    public void initView(View view) {
        // restoreState uses refreshListView, so these bindings have to exist before it runs.
        refreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.ptr_expandableListview);
        categoryTitleView = (TextView) view.findViewById(R.id.tv_report_category);
        categoryCountView = (TextView) view.findViewById(R.id.tv_report_category_count);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Missing strings fall back to an empty string and the count to 0; an empty reportClass
        // makes showReports title the list with reportTypeName instead.
        Bundle bundle = getArguments();
        userId = MainApplication.getCurrentUserId();
        reportType = bundle.getString("reportType", "");
        reportClass = bundle.getString("reportClass", "");
        reportTypeName = bundle.getString("reportTypeName", "");
        reportClassCount = bundle.getInt("reportClassCount", 0);
        // The count comes from the caller, not from the loaded list, and is also stored through
        // CacheUtils.
        CacheUtils.saveCurrentVisitSlideDataCount(reportClassCount);

        filterMedicalTypes = bundle.getStringArrayList("filter_medicalTypes");
        filterVisitTypes = bundle.getStringArrayList("filter_visitTypes");
        filterReportTypes = bundle.getStringArrayList("filter_reportTypes");
        filterVisitDates = bundle.getStringArrayList("filter_visitDates");
        filterDiseases = bundle.getStringArrayList("filter_diseases");

        // Needs refreshListView, which initView binds.
        setupRefreshHeader();

        // 初始化刷新列表，上下拉
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The inner ExpandableListView is what the adapter and listeners attach to; initData
        // relies on this field being set here.
        expandableListView = refreshListView.getRefreshableView();
        // 数据适配
        adapter = new DocIndexAdapter(appContext);
        // No indicator because groups are kept open: showReports expands each one and group clicks
        // are consumed.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setDividerHeight(0);
        expandableListView.setAdapter(adapter);
        // Starts with an empty group list so the adapter has data before the first response
        // arrives.
        adapter.setDocIndexGroups(new ArrayList<DocIndexGroupByDate>(), reportClass);
    }


    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        // Saving the accumulated pages lets onStart redraw them without a new request.
        outState.putSerializable("docIndexList", docIndexList);
    }


    @Override
    protected void onRestoreViewState(Bundle savedInstanceState) {
        super.onRestoreViewState(savedInstanceState);
        if (savedInstanceState != null) {
            // The stored value is the ArrayList written in onSaveViewState, so the unchecked cast
            // matches it.
            docIndexList = (ArrayList<DocIndex>) savedInstanceState.getSerializable("docIndexList");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A restored or already loaded list is only redisplayed; otherwise the page in
        // currentPage, 1 at first, is requested.
        if (docIndexList != null && docIndexList.size() > 0) {
            showReports();
        } else {
            loadReportPage();
        }
    }

    /**
     * Posts the page number, pid, report class and type, user id and filters as a JSON body, then
     * merges the answer into docIndexList in the handler; callers set currentPage before calling.
     */
    private void loadReportPage() {
        // 查询最新或下一页数据
        String currenPid = MainApplication.getCurrentPid();

        // Final so both callbacks can read it: onFailure compares its page number with
        // currentPage, and the cache thread stores its text.
        final JSONObject requestJson = new JSONObject();
        requestJson.put("currentPage", currentPage);
        requestJson.put("pid", currenPid);
        requestJson.put("reportClass", reportClass);
        requestJson.put("reportType", reportType);
        requestJson.put("userId", userId);
        // Adds the filter arrays to requestJson in place.
        buildFilterParams(requestJson);

        StringEntity postStringParams = new StringEntity(requestJson.toString(),
                AppConstants.UTF8);
        HttpHelper.postEntity(appContext,
                ApiUrls.buildGetUrl("/app/doc/select_by_report_class##1.3.5##", new String[0], new String[0]), postStringParams,
                ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler() {

                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        // Stops the pull indicator whichever way the refresh was started.
                        refreshListView.onRefreshComplete();
                        if (docIndexList == null) {
                            docIndexList = new ArrayList<>();
                        }
                        String data = baseEntry.getData();
                        docIndexWrapper = JSON.parseObject(data, DocIndexWrapper.class);

                        ArrayList<DocIndex> docIndexListTemp = docIndexWrapper.getContent();
                        // The page number echoed by the server decides: page 1 replaces the list,
                        // any other page appends. For example two pages of 20 give 40 entries, and
                        // a later pull-down that returns page 1 with 20 entries leaves 20.
                        if (docIndexWrapper.getCurrentPage() == 1) {
                            docIndexList.clear();
                        }
                        docIndexList.addAll(docIndexListTemp);
                        showReports();
                        //在子线程中缓存列表数据和请求参数
                        final ArrayList<DocIndex> docIndexListSnapshot = new ArrayList<>(docIndexList);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CacheUtils.saveReportTypeSlideList(docIndexListSnapshot);
                                CacheUtils.saveCurrentVisitSlideNetParams(requestJson.toString());
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, String rawJsonData,
                                              BaseEntry errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                rawJsonData, errorResponse);
                        // Stops the indicator on failure as well.
                        refreshListView.onRefreshComplete();
                        // Undoes a pull-up increment: if a request for page 3 fails while
                        // currentPage is still 3, it drops back to 2 so the next pull-up asks for
                        // 3 again. Page 1 is never decremented, and a currentPage already changed
                        // by a newer pull is left as it is.
                        if (currentPage > 1 && currentPage == requestJson.getIntValue("currentPage")) {
                            currentPage--;
                        }
                    }

                });
    }

    /**
     * 数据显示到view上
     */
    private void showReports() {
        // With no reportClass the type name is used as the title.
        if (TextUtils.isEmpty(reportClass)) {
            categoryTitleView.setText(reportTypeName);
        } else {
            categoryTitleView.setText(reportClass);
        }
        // Shows the total passed in the arguments, not the number of entries loaded so far.
        categoryCountView.setText(String.valueOf(reportClassCount));

        // The whole accumulated list is regrouped on each call, not only the newest page.
        ArrayList<DocIndexGroupByDate> docIndexGroupByDateList = DocIndexGroupByDate.groupDocIndexByDate(docIndexList);
        adapter.setDocIndexGroups(docIndexGroupByDateList, reportClass);
        // Every group is opened; since initData consumes group clicks they stay open.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        // The refresh handlers in initData send a request only while this static flag is true.
        DocIndexGroupByDate.isGroupFinish = true;

        // After a child click selectedGroupPosition holds that group, so a redraw scrolls back to
        // it; each refresh resets it to -1 first.
        if (selectedGroupPosition != -1) {
            expandableListView.setSelectedGroup(selectedGroupPosition);
        }
    }

    @Override
    public void initData() {
        // Returning true consumes group clicks, so groups cannot be collapsed.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //被选中的组索引
                selectedGroupPosition = groupPosition;

                //被选中组之前所有数据的偏移量
                int realPosition = 0;
                // Adds up the sizes of the groups before the tapped one, then the child index. For
                // groups of 3 and 2 entries, child 1 of group 2 gives 3 + 2 + 1 = 6. This lands on
                // the tapped entry in docIndexList only while the grouping keeps the list's order.
                for (int i = 0; i < groupPosition; i++) {
                    // Each group object from this adapter is cast to the list of its entries.
                    ArrayList<DocIndex> docIndexeList = (ArrayList<DocIndex>)
                            adapter.getGroup(i);
                    realPosition += docIndexeList.size();
                }
                realPosition += childPosition;

                //医疗体检，跳转到体检扫描件视图
                if ("7".equals(reportType)) {

                    // The current name is stored as the relationship on the record handed to the
                    // scan screen.
                    String name = MainApplication.getCurrentName();

                    // 体检列表
                    DocIndex docIndex = docIndexList.get(realPosition);
                    ClinicVisitRecord clinicVisitRecord = new ClinicVisitRecord();
                    clinicVisitRecord.setHospitalNo(docIndex.getHospitalNo());
                    clinicVisitRecord.setPatientId(docIndex.getPatientId());
                    clinicVisitRecord.setRelationship(name);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clinicVisitRecord",
                            clinicVisitRecord);
                    Intent intent = new Intent(
                            appContext,
                            PhysicalExaminationScanActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                else
                    {
                            // On API 21 and later a React Native screen is opened with no extras;
                            // the module to enter is written to shared preferences under
                            // RNModuleEnter just before.
                            if (Build.VERSION.SDK_INT >= 21) {
                                Intent intent = new Intent(appContext, MyReactNativeActivity.class);
                                SharedPreferencesUtils.putString(MainApplication.getAppContext(),"RNModuleEnter","reportScanSlide");
                                startActivity(intent);
                            } else {
                                // Below API 21 the whole list, the tapped index and the total
                                // count go in the intent, and the screen is started for a result
                                // with request code 8210.
                                Intent intent = new Intent(appContext, DiagnoseReportScanActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("enterflag", 1);
                                //将文档列表数据传递到侧滑视图中
                                bundle.putSerializable("docIndexes", docIndexList);
                                bundle.putInt("currentPos", realPosition);
                                bundle.putInt("reportCount", reportClassCount);
                                bundle.putString("reportClass", reportClass);
                                bundle.putString("reportType", reportType);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 8210);
                            }
              }
                //持久化当前的滑动位置索引
                CacheUtils.saveCurrentVisitSlidePosition(realPosition);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        // An empty network type name is taken as no connection.
                        String networkType = NetworkUtils.getNetworkTypeName(appContext);
                        PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                        // Pull-down records the time in the header label and reloads page 1,
                        // clearing the remembered group selection; it does not check the network
                        // first.
                        if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {
                            lastUpdateTime = DateUtil.currentDateTime();
                            headerLayout.setLastUpdatedLabel("最后更新: " + lastUpdateTime);
                            //下拉刷新按钮,按时间重新分组
                            if (DocIndexGroupByDate.isGroupFinish) {
                                currentPage = 1;
                                selectedGroupPosition = -1;
                                loadReportPage();
                            }
                        } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(currentMode)) {
                            // Pull-up with no connection only shows a toast and sends no request,
                            // so currentPage is unchanged.
                            if (TextUtils.isEmpty(networkType)) {
                                CommonUtils.showToastRes(R.string.tip_no_internet);
                            } else {
                                if (DocIndexGroupByDate.isGroupFinish) {
                                    // Incremented before the request; onFailure takes it back if
                                    // that page fails.
                                    currentPage++;
                                    selectedGroupPosition = -1;
                                    loadReportPage();
                                }
                            }
                        }

                        // With no connection the indicator is stopped right away for either
                        // direction.
                        if (TextUtils.isEmpty(networkType)) {
                            refreshListView.onRefreshComplete();
                        }
                    }
                });

    }


    /**
     * 构造请求体参数项
     */
    private JSONObject buildFilterParams(JSONObject requestJson) {
        //数据来源筛选
        if (filterMedicalTypes != null && filterMedicalTypes.size() > 0) {
            // The label 院方 becomes 1 and any other label becomes 2.
            JSONArray dataResoures = new JSONArray();
            for (String filter_medicalType : filterMedicalTypes) {
                dataResoures.add(filter_medicalType.equals("院方") ? 1 : 2);
            }
            requestJson.put("dataResoures", dataResoures);
        }
        //就诊类型筛选
        if (filterVisitTypes != null && filterVisitTypes.size() > 0) {
            // Visit labels map to the codes listed; a label not listed adds nothing, and the array
            // is still sent even if that leaves it empty.
            JSONArray visitTypes = new JSONArray();
            for (String filter_visitType : filterVisitTypes) {
                switch (filter_visitType) {
                    case "住院":
                        visitTypes.add("1");
                        break;
                    case "门诊":
                        visitTypes.add("0");
                        break;
                    case "体检":
                        visitTypes.add("2");
                        break;
                    case "急诊":
                        visitTypes.add("3");
                        break;
                }
            }
            requestJson.put("visitTypes", visitTypes);
        }
        //报告类型筛选
        if (filterReportTypes != null && filterReportTypes.size() > 0) {
            // Report labels map to the codes listed, with 其他 as 0; labels not listed are skipped,
            // as with visit types.
            JSONArray reportTypes = new JSONArray();
            for (String filter_reportType : filterReportTypes) {
                switch (filter_reportType) {
                    case "检验":
                        reportTypes.add("1");
                        break;
                    case "检查":
                        reportTypes.add("2");
                        break;
                    case "病理":
                        reportTypes.add("4");
                        break;
                    case "处方":
                        reportTypes.add("5");
                        break;
                    case "病历":
                        reportTypes.add("6");
                        break;
                    case "体检":
                        reportTypes.add("7");
                        break;
                    case "其他":
                        reportTypes.add("0");
                        break;
                }
            }
            requestJson.put("reportTypes", reportTypes);
        }
        //就诊时间筛选
        if (filterVisitDates != null && filterVisitDates.size() > 0) {
            // Each chosen label becomes an object with isCurrentYear 0 and the label as year; 更早
            // instead sends isCurrentYear 1 with the current year minus five, so a current year of
            // N sends N-5.
            JSONArray yearCondition = new JSONArray();
            String currentYear = DateUtil.yearOf(new Date());
            Integer intCurrentYear = Integer.valueOf(currentYear);
            for (String filter_visitDate : filterVisitDates) {
                JSONObject jsonObject = new JSONObject();
                if ("更早".equals(filter_visitDate)) {
                    jsonObject.put("isCurrentYear", 1);
                    //先取得当前时间年份，往前推5年时间
                    String year = String.valueOf((intCurrentYear - 5));
                    jsonObject.put("year", year);
                } else {
                    jsonObject.put("isCurrentYear", 0);
                    jsonObject.put("year", filter_visitDate);
                }
                yearCondition.add(jsonObject);
            }
            requestJson.put("yearCondition", yearCondition);
        }

        //疾病筛选
        if (filterDiseases != null && filterDiseases.size() > 0) {
            // Disease labels are sent unchanged.
            JSONArray diseases = new JSONArray();
            for (String filter_disease : filterDiseases) {
                diseases.add(filter_disease);
            }
            requestJson.put("diseases", diseases);
        }
        // Returns the same object it was given.
        return requestJson;
    }



    private void setupRefreshHeader() {
        // Proxy for the start layout only, since only the pull-down label shows an update time.
        headerLayout = refreshListView.getLoadingLayoutProxy(true, false);
        headerLayout.setLastUpdatedLabel("最后更新: 无");
    }


    /**
     * *********************************外部依赖窗口****************************************
     */
    public void setHostActivity(MainActivity activity) {
        hostActivity = activity;
    }

}
