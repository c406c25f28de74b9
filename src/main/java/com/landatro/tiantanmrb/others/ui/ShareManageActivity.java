/*
 * Shows the current user's shared reports as an expandable list grouped by share date, opens a
 * report on tap, and stops a share after the user confirms. onCreate runs setupRecordList, which
 * configures the list and starts the first load, and then bindListeners. loadShareRecords fills
 * shareRecords from the server, and refreshRecordList regroups it with groupByDate and hands the
 * groups to the adapter. A confirmed stop-share posts to the server and, on success, drops the
 * record locally and regroups without reloading.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.common.view.refresh.LoadingLayout;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshExpandableListView;
import com.landatro.tiantanmrb.others.adapter.ShareRecordAdapter;
import com.landatro.tiantanmrb.others.vo.ShareRecord;
import com.landatro.tiantanmrb.util.DateUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;

/** 报告分享管理 */
public class ShareManageActivity extends BaseActivity implements View.OnClickListener {

    /** 标题 */
    private TitleBarView titleBar;

    /** 报告列表 */
    private ExpandableListView listView;

    /** listview的刷新Layout */
    private PullToRefreshExpandableListView refreshListView;

    /** 刷新标头 */
    private LoadingLayout refreshHeader;

    /** 适配器 */
    private ShareRecordAdapter adapter;

    /** 列表为空的提示消息 */
    private TextView emptyView;

    /**
     * Flat list as last received from the server, and the only source refreshRecordList regroups;
     * after any successful load it is non-null, even when the server sent nothing.
     */
    private ArrayList<ShareRecord> shareRecords;

    /** 最后更新时间 */
    private String lastUpdateTime;

    /** 页码 */
    private int pageIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_manage;
    }

    /**
     * setupRecordList dereferences titleBar and refreshListView, so these lookups must have run
     * before onCreate calls it.
     */
    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        refreshListView = (PullToRefreshExpandableListView) findViewById(R.id.ptr_expandableListview);
        emptyView = (TextView) findViewById(R.id.tv_no_shared_report);
    }

    /**
     * setupRecordList() must run before bindListeners(), because it assigns listView, adapter and
     * refreshHeader, which the listeners set there use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRecordList();
        bindListeners();
    }

    private void setupRecordList() {
        titleBar.setTitleText("报告分享管理");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        // Only pulls from the top are enabled, so the refresh listener below only ever sees
        // PULL_FROM_START.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = refreshListView.getRefreshableView();
        // With no group indicator and a group click handler that consumes clicks, groups show no
        // arrow and can't be collapsed by the user.
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(0); // 设置拖动ListView的背景色为透明色,既不设置任何颜色,否则在拖动时会以某种颜色填充背景
        listView.setDividerHeight(0); // 去除分割线
        adapter = new ShareRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setFocusableInTouchMode(false);
        setupRefreshHeader();
        loadShareRecords();
    }

    /**
     * Wires the click, pull-to-refresh and stop-share listeners. Needs listView and adapter from
     * setupRecordList().
     */
    private void bindListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);

        // 一级目录的点击事件
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks the click handled, so ExpandableListView skips its default
                // expand/collapse and the groups opened in refreshRecordList stay open.
                return true; // 消耗事件
            }
        });

        // 二级目录的点击事件
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ShareRecord shareRecord = (ShareRecord) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(ShareManageActivity.this, HtmlActivity.class);
                intent.putExtra("urlType", 3);
                // Passing the whole record works because ShareRecord is Serializable.
                intent.putExtra("shareRecord", shareRecord);
                startActivity(intent);
                return false; // 触发系统提供的默认事件，即选中项 文字的背景色和字体颜色会出现变化
            }
        });

        // 下拉刷新
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
                if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
                    // 最后更新时间显示为当前时间
                    lastUpdateTime = DateUtil.currentDateTime();
                    refreshHeader.setLastUpdatedLabel("最后更新: " + lastUpdateTime);

                    pageIndex = 1;
                    loadShareRecords();

                }
            }
        });

        // 取消分享
        adapter.setOnStopShareListener(new ShareRecordAdapter.OnStopShareListener() {

            @Override
            public void stopShare (final ShareRecord shareRecord) {
                // The negative button has no listener, so it only dismisses the dialog; only the
                // positive button reaches the activity's stopShare with this same record.
                new AlertDialog.Builder(ShareManageActivity.this)
                        .setMessage(R.string.dialog_msg_stop_share)
                        .setNegativeButton(R.string.dialog_navigative_txt, null)
                        .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                ShareManageActivity.this.stopShare(shareRecord);
                            }

                        }).show();
            }
        });
    }

    /**
     * Requests the full share list for the current user id with a GET. Both callbacks end the
     * refresh animation, so a failed pull doesn't leave the header spinning, and on failure the
     * previous list and display stay as they were.
     */
    private void loadShareRecords() {
        String userId = MainApplication.getCurrentUserId();
        String url = ApiUrls.buildGetUrl("/app/shareCtrl/get_share_record_list##1.0.0.1##", new String[]{"uid"}, new String[]{userId});

        HttpHelper.getWithLog(url, new JsonTokenResponseHandler("utf-8") {

            @Override
            public void onEntry(BaseEntry response) {
                refreshListView.onRefreshComplete();

                // 获取报告列表
                String data = response.getData();
                shareRecords = (ArrayList<ShareRecord>) JSON.parseArray(data, ShareRecord.class);
                // Turning a null parse result into an empty list means groupByDate, which iterates
                // the list directly, always gets a list, and the empty hint is shown.
                if (shareRecords == null) {
                    shareRecords = new ArrayList<ShareRecord>();
                }
                refreshRecordList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Rebuilds the groups from shareRecords on each call. For records dated A, A, B the map is {A:
     * 2 records, B: 1 record}, so the adapter gets two groups and indices 1 and then 0 are
     * expanded. With no records the list goes GONE and the hint VISIBLE.
     */
    private void refreshRecordList() {
        LinkedHashMap<String, ArrayList<ShareRecord>> shareRecordMap = groupByDate(shareRecords);
        adapter.setData(shareRecordMap);

        // 控制listView表头的显示
        if (shareRecordMap != null && shareRecordMap.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
            refreshListView.setVisibility(View.VISIBLE);

            // 展开所有的列表
            for (int i = shareRecordMap.size() - 1; i >= 0; i--) {
                listView.expandGroup(i);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
        }
    }

    /**
     * POSTs a body of "{}" with the share id as the URL parameter id. Only success is handled
     * here: remove uses equals, which ShareRecord doesn't override, so the record must be the same
     * object held in shareRecords, and the groups are then rebuilt locally.
     */
    private void stopShare(final ShareRecord shareRecord) {
        String shareId = shareRecord.getShare_id();

        // 取消分享
        final String url = ApiUrls.buildGetUrl("/app/shareCtrl/stop_share##1.0.4##", new String[]{"id"}, new String[]{shareId});
        JSONObject jsonObject = new JSONObject();
        HttpHelper.postEntity(this, url, new StringEntity(jsonObject.toString(), AppConstants.UTF8), ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(BaseEntry response) {
                // 刷新分享列表
                shareRecords.remove(shareRecord);
                refreshRecordList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled, and it closes the activity; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.title_btn_left: // 左对齐图标
                ShareManageActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 分组
     * @return 分组的结果集
     */
    private LinkedHashMap<String, ArrayList<ShareRecord>> groupByDate(ArrayList<ShareRecord> shareRecordList) {
        // 这里使用了LinkedHashMap，因为
        // 1.有序，listview要显示出只这些分组的顺序
        // 2.快速，因为要按关键字（日期）来查询
        LinkedHashMap<String, ArrayList<ShareRecord>> result = new LinkedHashMap<String, ArrayList<ShareRecord>>();

        // Single pass in server order: each share_date becomes a key the first time it appears,
        // and later records with that date are appended to its list. Groups therefore follow first
        // appearance and records keep their relative order. A null date is also a usable key in
        // LinkedHashMap, and an empty list yields an empty map.
        ListIterator<ShareRecord> it = shareRecordList.listIterator();
        while (it.hasNext()) {
            ShareRecord s = it.next();
            String shareDate = s.getShare_date();

            if (result.containsKey(shareDate)) { // 已经存在该分组了
                ArrayList<ShareRecord> shareRecords = result.get(shareDate);
                shareRecords.add(s);
            } else {
                ArrayList<ShareRecord> shareRecords = new ArrayList<ShareRecord>();
                shareRecords.add(s);
                result.put(shareDate, shareRecords);
            }
        }

        return result;
    }

    private void setupRefreshHeader() {
        // Keeps the header layout in refreshHeader so the refresh listener can overwrite this
        // initial "no update yet" label with the pull time.
        refreshHeader = refreshListView.getLoadingLayoutProxy(true, false);
        refreshHeader.setLastUpdatedLabel("最后更新: 无");
    }

}
