/*
 * Lists report-type groups, each with report-class child rows, in a pull-to-refresh expandable
 * list. Data comes from a POST whose body carries the user, pid, page and any filters received
 * over EventBus. Each result replaces or extends reportTypeList, and updateView then renders it. A
 * copy is cached so showCachedReportTypes can fill the list when no network type is reported.
 * updateView also picks which blank layout to show and sets the parent's filter button icon and
 * clickability. Tapping a group without a first child, or tapping a child row, builds a side
 * fragment with the current filters, hands it to MainActivity's end drawer and sets openFlag,
 * which onResume uses to reopen the drawer.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.adapter.ReportTypeAdapter;
import com.landatro.tiantanmrb.mr.vo.FilterCondition;
import com.landatro.tiantanmrb.mr.vo.ReportType;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.DateUtil;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MRecordCategoryFragment extends BaseFragment {
    private PullToRefreshExpandableListView pullToRefreshList;
    /**
     * Text shown after the last-updated label; it is set to the current time when a
     * pull-from-start refresh begins.
     */
    private String lastUpdateTime = "";
    private ILoadingLayout loadingLayout;
    private ExpandableListView expandableListView;
    private ReportTypeAdapter adapter;
    /**
     * Rows backing the adapter. It is null until the first load, restore or cache read, is
     * replaced by a cache read, and is cleared on page-1 responses.
     */
    private ArrayList<ReportType> reportTypeList;
    private FrameLayout blankLayout;
    private LinearLayout noCardLayout;
    private LinearLayout haveCardLayout;
    private LinearLayout filterBlankLayout;
    private Button bindCardButton;
    private Button refreshButton;
    private CustomDialog loadingDialog;
    /**
     * Page number sent to the server. Every reload path in this class resets it to 1, and only
     * setCurrentPage sets another value; when it is not 1, a response is appended instead of
     * replacing the list.
     */
    private int currentPage = 1;
    private MRecordSideSlipCategoryFragment sideSlipFragment;
    private MainActivity mainActivity;
    private MrFragment mrFragment;

    private FilterCondition filterCondition;
    private String userId;
    /**
     * Filter selections taken from the last FilterCondition event. Null means no event has set
     * them yet, and clearFilter empties them in place rather than nulling them. Any non-empty one
     * counts as an active filter in updateView and buildFilterParams.
     */
    private ArrayList<String> medicalTypes;
    private ArrayList<String> visitTypes;
    private ArrayList<String> reportTypeFilters;
    private ArrayList<String> visitDates;
    private ArrayList<String> diseases;

    private LinearLayout publicDataTypeLayout;
    private Button publicDataTypeButton;

    /**
     * 打开标志, 标识右侧列表是否展开
     */
    private boolean openFlag = false;

    /**
     * 创建实例
     *
     * @return
     */
    public static MRecordCategoryFragment newInstance() {
        MRecordCategoryFragment frag = new MRecordCategoryFragment();
        return frag;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mrecord_category, null);

        return view;
    }

    @Override
    public void initView(View view) {
        pullToRefreshList = (PullToRefreshExpandableListView) view.findViewById(R.id.ptr_expandableListview);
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
        // The adapter is bound to the inner ExpandableListView before any data arrives, so
        // updateView can always push rows into it; group indicators, cache hint and dividers are
        // turned off.
        userId = MainApplication.getCurrentUserId();
        adapter = new ReportTypeAdapter(appContext);
        expandableListView = pullToRefreshList
                .getRefreshableView();
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setDividerHeight(0);
        expandableListView.setAdapter(adapter);
        initLoadingLabel();
        // Only pull-from-start refresh is enabled, and the refresh listener reloads page 1 on that
        // mode.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //数据为空的情况下, 加载数据
        if (reportTypeList != null && reportTypeList.size() > 0) {
            // Items already held are shown as they are, without a request.
            updateView();
        } else {
            //检测网络连接是否可用
            String networkName = NetworkUtils.getNetworkTypeName(appContext);
            // An empty network type name is treated as offline, so the last cached list is shown
            // instead of sending a request.
            if (TextUtils.isEmpty(networkName)) {
                showCachedReportTypes();
            } else {
                loadReportTypes();
            }
        }

    }

    /**
     * Receives FilterCondition events posted on the default EventBus, registered in onCreate. A
     * null event keeps the previous filter lists but still reloads from page 1.
     */
    @Subscribe
    public void onFilterChanged(FilterCondition filterCondition) {

        if (filterCondition != null) {
            medicalTypes = filterCondition.getMedicalTypes();
            visitTypes = filterCondition.getVisitTypes();
            reportTypeFilters = filterCondition.getReportType();
            visitDates = filterCondition.getVisitDates();
            diseases = filterCondition.getDiseases();
        }
        // Changing filters always restarts paging, so the response replaces the list rather than
        // extending it.
        currentPage = 1;
        loadReportTypes();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (openFlag) {
            if (mainActivity != null) {
                mainActivity.openDrawer(Gravity.END);
            }
        } else {
            if (mainActivity != null) {
                mainActivity.getDrawerLayout().closeDrawers();
            }
        }
    }

    @Override
    protected void onSaveViewState(Bundle outState) {
        super.onSaveViewState(outState);
        // openFlag and the list are saved so a recreated view can restore the drawer state and
        // show the rows without reloading.
        outState.putBoolean("openFlag", openFlag);
        outState.putSerializable("reportTypeList", reportTypeList);
    }

    @Override
    protected void onRestoreViewState(Bundle savedInstanceState) {
        super.onRestoreViewState(savedInstanceState);
        // A null bundle leaves openFlag and the list at their current values.
        if (savedInstanceState != null) {
            openFlag = savedInstanceState.getBoolean("openFlag", false);
            reportTypeList = (ArrayList<ReportType>) savedInstanceState.getSerializable("reportTypeList");
        }
    }

    /**
     * 在线重置页面状态
     */
    public void loadReportTypes() {
        // The body always has page, user and pid, and buildFilterParams adds only the non-empty
        // filters; with no filters the body is just currentPage 1, userId and pid.
        String pid = MainApplication.getCurrentPid();
        JSONObject json = new JSONObject();
        json.put("currentPage", currentPage);
        json.put("userId", userId);
        json.put("pid", pid);
        json = buildFilterParams(json);
        StringEntity entity = new StringEntity(json.toString(), AppConstants.UTF8);
        Logger.e("addition to filter condition param result:::" + json.toString());
        HttpHelper.postEntity(appContext, ApiUrls.buildGetUrl("/app/doc/get_report_type##1.0.0.1##", new String[]{}, new String[]{}), entity, ContentType.APPLICATION_JSON.getMimeType(),
                new JsonTokenResponseHandler() {

                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        // The dialog and pull spinner are ended before parsing, so they stop
                        // before the list and view are touched.
                        CustomDialog.dismissIfActive(loadingDialog);
                        pullToRefreshList.onRefreshComplete();
                        if (reportTypeList == null) {
                            reportTypeList = new ArrayList<ReportType>();
                        }
                        String jsonData = baseEntry.getData();
                        // The data field is parsed as a JSON array of ReportType; on page 1 it
                        // replaces the list, on later pages it is appended.
                        List<ReportType> reportTypeListTemp = JSON.parseArray(jsonData, ReportType.class);
                        if (currentPage == 1) {
                            reportTypeList.clear();
                        }
                        reportTypeList.addAll(reportTypeListTemp);
                        updateView();
                        // The cache is written off the main thread. showCachedReportTypes reads this
                        // cache when there is no network.
                        final ArrayList<ReportType> reportTypeSnapshot = new ArrayList<ReportType>(reportTypeList);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CacheUtils.saveReportTypeList(reportTypeSnapshot);
                            }
                        }).start();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog is built once from the parent fragment's context and
                        // reused for every later request; without a parent context none is
                        // created.
                        if (loadingDialog == null && mrFragment != null && mrFragment.getContext() != null) {
                            loadingDialog = CustomDialog.createWaitDialog(mrFragment.getContext(), "正在加载...");
                        }
                        CustomDialog.showIfActive(loadingDialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        // Failure only ends the dialog and spinner; the current list and view stay
                        // as they were.
                        CustomDialog.dismissIfActive(loadingDialog);
                        pullToRefreshList.onRefreshComplete();
                    }
                });
    }

    /**
     * 离线重置页面状态
     */
    public void showCachedReportTypes() {
        // Replaces the list with whatever the cache returns, then lets updateView choose between
        // the list and a blank layout.
        reportTypeList = CacheUtils.loadReportTypeList();
        updateView();
    }

    /**
     * 创建页面状态
     */
    public void reloadFirstPage() {
        // Filters are cleared first, so the page-1 request carries no filter arrays.
        clearFilter();
        currentPage = 1;
        loadReportTypes();
    }

    /**
     * 修改视图, 根据数据、筛选条件以及当前是否绑卡来判断当前的首页状态
     */
    private void updateView() {
        // The card count comes from the attention entry whose showFlag is 1; if several have it,
        // the last one wins, and with none it stays 0.
        int cardCount = 0;
        ArrayList<Attention> attentions = CacheUtils.loadAttentionList(appContext);
        for (Attention attention : attentions) {
            if (attention.getShowFlag() == 1) {
                cardCount = attention.getCardCount();
            }
        }
        // With a null or empty list, the list and banner are hidden and one of three blank layouts
        // is shown. An active filter shows the filter-blank layout; no filter with cards shows the
        // have-card layout; no filter and no cards shows the no-card layout and disables the
        // filter button.
        if (reportTypeList == null || reportTypeList.size() == 0) {
            publicDataTypeLayout.setVisibility(View.GONE);
            this.pullToRefreshList.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            // 有筛选时
            if ((medicalTypes != null && medicalTypes.size() > 0) ||
                    (visitTypes != null && visitTypes.size() > 0) ||
                    (visitDates != null && visitDates.size() > 0) ||
                    (reportTypeFilters != null && reportTypeFilters.size() > 0) ||
                    (diseases != null && diseases.size() > 0)) {
                // In the filtered case the button's clickability is left as it was.
                if (mrFragment != null) {
                    mrFragment.getFilterButton().setImageResource(R.mipmap.nav_screened);
                }
                noCardLayout.setVisibility(View.INVISIBLE);
                haveCardLayout.setVisibility(View.INVISIBLE);
                filterBlankLayout.setVisibility(View.VISIBLE);
            } else {
                if (cardCount > 0) {
                    if (mrFragment != null) {
                        mrFragment.getFilterButton().setImageResource(R.mipmap.nav_screen);
                        mrFragment.getFilterButton().setClickable(true);
                    }
                    noCardLayout.setVisibility(View.INVISIBLE);
                    filterBlankLayout.setVisibility(View.INVISIBLE);
                    haveCardLayout.setVisibility(View.VISIBLE);
                } else {
                    if (mrFragment != null) {
                        mrFragment.getFilterButton().setImageResource(R.mipmap.nav_screen_disable);
                        mrFragment.getFilterButton().setClickable(false);
                    }
                    haveCardLayout.setVisibility(View.INVISIBLE);
                    filterBlankLayout.setVisibility(View.INVISIBLE);
                    noCardLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A non-empty list switches the filter icon between filtered and unfiltered.
            // The button is also made clickable again.
            if (medicalTypes != null && medicalTypes.size() > 0 ||
                    visitTypes != null && visitTypes.size() > 0 ||
                    visitDates != null && visitDates.size() > 0 ||
                    reportTypeFilters != null && reportTypeFilters.size() > 0 ||
                    diseases != null && diseases.size() > 0) {
                if (mrFragment != null) {
                    mrFragment.getFilterButton().setImageResource(R.mipmap.nav_screened);
                    mrFragment.getFilterButton().setClickable(true);
                }
            } else {
                if (mrFragment != null) {
                    mrFragment.getFilterButton().setImageResource(R.mipmap.nav_screen);
                    mrFragment.getFilterButton().setClickable(true);
                }
            }
            this.pullToRefreshList.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
            // The public-data banner follows the stored flag, which the banner button sets to
            // false after opening its page.
            boolean showType = (boolean) SharedPreferencesUtils.get(appContext, "publicDataType", false);
            if (showType) {
                publicDataTypeLayout.setVisibility(View.VISIBLE);
            } else {
                publicDataTypeLayout.setVisibility(View.GONE);
            }
        }
        // The adapter gets the list reference even when it is null or empty.
        adapter.setReportTypes(reportTypeList);

        if (reportTypeList != null && reportTypeList.size() > 0) {
            // Every group is expanded so its report-class rows show without a tap.
            for (int i = reportTypeList.size() - 1; i >= 0; i--) {
                expandableListView.expandGroup(i);
            }
        }
    }

    @Override
    public void initData() {
        // The banner button does nothing unless a non-empty URL is stored under
        // KEY_PUBLIC_DATA_URL. After launching the page, it hides the banner and stores false so
        // updateView keeps the banner hidden.
        publicDataTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appContext != null) {
                    String url = (String) SharedPreferencesUtils.get(appContext, AppConstants.KEY_PUBLIC_DATA_URL, "");
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(appContext, HtmlActivity.class);
                        intent.putExtra("urlType", 14);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        publicDataTypeLayout.setVisibility(View.GONE);
                        SharedPreferencesUtils.put(appContext, "publicDataType", false);
                    }
                }

            }
        });

        // 病历列表点击事件
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // A group tap opens the side list only when the adapter returns null for child 0;
                // the class is passed empty and the group name is passed as the title. Returning
                // false leaves the list's default expand and collapse handling in place.
                ReportType group = (ReportType) adapter.getGroup(groupPosition);
                String reportType = group.getReportType();
                String typeName = group.getReportTypeName();
                if (mainActivity != null && adapter.getChild(groupPosition, 0) == null) {
                    Integer reportClassCount = group.getReportTypeCount();
                    openSideSlip(reportType, "", reportClassCount, typeName);
                    mainActivity.getDrawerLayout().openDrawer(Gravity.END);
                }

                return false;
            }
        });

        // 病历列表子项点击事件
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child tap opens the side list for that report class with an empty title; the
                // count comes from the same class entry.
                if (mainActivity != null) {
                    ReportType group = (ReportType) adapter.getGroup(groupPosition);
                    String reportType = group.getReportType();
                    String reportClass = group.getReportClasses().get(childPosition).getReportClass();
                    Integer reportClassCount = group.getReportClasses().get(childPosition).getReportClassCount();
                    openSideSlip(reportType, reportClass, reportClassCount, "");
                    mainActivity.getDrawerLayout().openDrawer(Gravity.END);
                }
                return false;
            }
        });

        // 下拉刷新
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Only a pull from the start resets the page to 1, stamps the time label and
                // reloads.
                PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {
                    lastUpdateTime = DateUtil.currentDateTime();
                    loadingLayout.setLastUpdatedLabel(
                            "最后更新: " + lastUpdateTime);
                    currentPage = 1;
                    //刷新数据
                    loadReportTypes();
                }

                // With no network name, the spinner is ended at once instead of waiting for the
                // request's callbacks.
                String networkName = NetworkUtils.getNetworkTypeName(appContext);
                if (TextUtils.isEmpty(networkName)) {
                    pullToRefreshList.onRefreshComplete();
                }
            }
        });

        // 绑定按钮
        bindCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCard();
            }
        });

        // Applies the same offline rule as restoreState: an empty network name shows the cache,
        // otherwise the current page is requested.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String networkName = NetworkUtils.getNetworkTypeName(appContext);
                if (TextUtils.isEmpty(networkName)) {
                    showCachedReportTypes();
                } else {
                    loadReportTypes();
                }
            }
        });
    }

    private void bindCard() {
        // Stores the entry key under RNModuleEnter in shared preferences before starting the React
        // Native activity; no intent extras are set.
        SharedPreferencesUtils.put(MainApplication.getAppContext(), "RNModuleEnter", "bandCard");
        Intent intent = new Intent(appContext, MyReactNativeActivity.class);
        startActivity(intent);
    }


    /**
     * Empties each filter list in place; lists that were never set stay null.
     */
    public void clearFilter() {
        if (medicalTypes != null) {
            medicalTypes.clear();
        }
        if (visitTypes != null) {
            visitTypes.clear();
        }
        if (reportTypeFilters != null) {
            reportTypeFilters.clear();
        }
        if (visitDates != null) {
            visitDates.clear();
        }
        if (diseases != null) {
            diseases.clear();
        }
    }

    /**
     * Adds one JSON array per non-empty filter list and returns the same object it was given.
     * Medical types become 1 for "院方" and 2 for any other label, so ["院方", "X"] gives [1, 2].
     */
    private JSONObject buildFilterParams(JSONObject json) {
        if (medicalTypes != null && medicalTypes.size() > 0) {
            JSONArray dataResoures = new JSONArray();
            for (String filter_medicalType : medicalTypes) {
                dataResoures.add((filter_medicalType.equals("院方")) ? 1 : 2);
            }
            json.put("dataResoures", dataResoures);
        }
        if (visitTypes != null && visitTypes.size() > 0) {
            JSONArray visitTypes = new JSONArray();
            for (String filter_visitType : this.visitTypes) {
                // Visit labels map to the string codes in the cases; a label without a case adds
                // nothing, so the array can be shorter than the list, or even empty.
                switch (filter_visitType) {
                    case "门诊":
                        visitTypes.add("0");
                        break;
                    case "住院":
                        visitTypes.add("1");
                        break;
                    case "体检":
                        visitTypes.add("2");
                        break;
                    case "急诊":
                        visitTypes.add("3");
                        break;
                }
            }
            json.put("visitTypes", visitTypes);
        }
        if (reportTypeFilters != null && reportTypeFilters.size() > 0) {
            JSONArray reportTypes = new JSONArray();
            for (String filter_reportType : reportTypeFilters) {
                // Report labels map to the string codes in the cases, and unmatched labels are
                // dropped.
                switch (filter_reportType) {
                    case "其他":
                        reportTypes.add("0");
                        break;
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
                }
            }
            json.put("reportTypes", reportTypes);
        }
        if (visitDates != null && visitDates.size() > 0) {
            JSONArray yearCondition = new JSONArray();
            // Each date label becomes an object. "更早" gets isCurrentYear 1 and a year five below
            // the current one, so a current year Y gives Y minus 5. Any other label is sent
            // unchanged as the year with isCurrentYear 0. Integer.valueOf throws if the current
            // year string is not numeric.
            String currentYear = DateUtil.yearOf(new Date());
            Integer intCurrentYear = Integer.valueOf(currentYear);
            for (String filter_visitDate : visitDates) {
                JSONObject jsonObject = new JSONObject();
                if ("更早".equals(filter_visitDate)) {
                    jsonObject.put("isCurrentYear", 1);
                    String year = String.valueOf(intCurrentYear - 5);
                    jsonObject.put("year", year);
                } else {
                    jsonObject.put("isCurrentYear", 0);
                    jsonObject.put("year", filter_visitDate);
                }
                yearCondition.add(jsonObject);
            }
            json.put("yearCondition", yearCondition);
        }
        if (diseases != null && diseases.size() > 0) {
            JSONArray diseases = new JSONArray();
            // Disease labels are passed through as given, with no mapping.
            for (String filter_disease : this.diseases) {
                diseases.add(filter_disease);
            }
            json.put("diseases", diseases);
        }
        return json;
    }

    private void openSideSlip(String reportType, String reportClass, int reportClassCount, String title) {
        // A new side fragment is built on every call. Its arguments carry the type, title, class,
        // count and the five current filter lists, which are null when unset.
        sideSlipFragment = MRecordSideSlipCategoryFragment.newInstance();
        Bundle data = new Bundle();
        data.putString("reportType", reportType);
        data.putString("reportTypeName", title);
        data.putString("reportClass", reportClass);
        data.putInt("reportClassCount", reportClassCount);
        data.putStringArrayList("filter_medicalTypes", medicalTypes);
        data.putStringArrayList("filter_visitTypes", visitTypes);
        data.putStringArrayList("filter_reportTypes", reportTypeFilters);
        data.putStringArrayList("filter_visitDates", visitDates);
        data.putStringArrayList("filter_diseases", diseases);
        sideSlipFragment.setArguments(data);
        if (mainActivity != null) {
            mainActivity.setRightFragment(sideSlipFragment);
        }
        // openFlag is set whether or not the fragment was handed over; onResume uses it to reopen
        // the drawer.
        openFlag = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This pairs with the unregister call in onDestroy, so filter events arrive from creation
        // until destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needed for drawer handling; while it is null, taps and onResume skip the drawer.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Supplies the filter button and the dialog context; while it is null, those steps are
     * skipped.
     */
    public void setParentFragment(MrFragment parentFragment) {
        this.mrFragment = parentFragment;
    }

    /**
     * @param currentPage the currentPage to set
     */
    public void setCurrentPage(int currentPage) {
        // Any value other than 1 makes the next successful response append to the list.
        this.currentPage = currentPage;
    }

    /**
     * 初始化加载文本
     */
    private void initLoadingLabel() {
        // The proxy covers only the start (pull-down) loading layout, whose label onRefresh
        // updates.
        loadingLayout = pullToRefreshList.getLoadingLayoutProxy(true, false);
        loadingLayout.setLastUpdatedLabel(
                "最后更新: 无");
    }

    public void setOpenFlag(boolean openFlag) {
        // Lets outside code record whether the drawer is open, so onResume restores the matching
        // state.
        Logger.d("=======================openFlag: " + openFlag);
        this.openFlag = openFlag;
    }

    private enum LoadType {
        LOAD_TYPE_DATA,
        LOAD_CHOOSE_DATA
    }

}
