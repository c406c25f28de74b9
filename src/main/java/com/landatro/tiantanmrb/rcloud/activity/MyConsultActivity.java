package com.landatro.tiantanmrb.rcloud.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.DateUtil;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.common.view.refresh.ILoadingLayout;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.tiantanmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.tiantanmrb.rcloud.adapter.MyConsultAdapter;
import com.landatro.tiantanmrb.rcloud.callback.ConsultPageListener;
import com.landatro.tiantanmrb.rcloud.model.MyConsult;
import com.landatro.tiantanmrb.rcloud.utils.PushNotificationUtils;
import com.landatro.tiantanmrb.rcloud.utils.RongCloudHelper;
import com.zhuxing.frame.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyConsultActivity extends BaseActivity implements View.OnClickListener,
        ConsultPageListener {

    private TitleBarView titleBar;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ILoadingLayout loadingLayout;
    private MyConsultAdapter adapter;
    private CustomDialog loadingDialog;
    private String lastUpdateTime = "";
    private List<Conversation> conversations;
    private ArrayList<MyConsult> consults;
    private int pageNo = 1;
    private Boolean hasNextPage;
    private String pages;
    private ImageView noDataImage;
    private TextView consultHint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setupListView();
        setupListeners();
    }

    @Subscribe
    public void onMessageEvent(EventMessage event) {
        switch (event.getType()) {
            case 16:
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadConversations();
                            }
                        }
                );
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myconsult_list;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_pulltorefreshlistview);
        noDataImage = (ImageView) findViewById(R.id.iv_nodata);
        consultHint = (TextView) findViewById(R.id.tv_consult);
    }

    private void setupListView() {
        titleBar.setTitleText("我的咨询");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        setupRefreshLabel();
        listView = refreshListView.getRefreshableView();
        adapter = new MyConsultAdapter(this);
        listView.setAdapter(adapter);

        if (loadingDialog == null) {
            loadingDialog = CustomDialog.createWaitDialog(this, "正在加载...");
        }
        CustomDialog.showIfActive(loadingDialog);

        RongCloudHelper.setConnectObserver(this);
        RongCloudHelper.reconnect(true);
    }

    private void setupListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = listView.getHeaderViewsCount();
                MyConsult myConsult = (MyConsult) adapter.getItem(position - headerCount);

                String targetId = myConsult.getdUserId();
                String title = myConsult.getDoctorUserName();
                Bundle bundle = new Bundle();
                bundle.putSerializable("myConsult", myConsult);

                RongIM.getInstance().startConversation(MainApplication.currentActivity,
                        Conversation.ConversationType.PRIVATE, targetId, title, bundle);

                /*当对单个会话更新此会话的未读信息*/
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        if (conversation.getTargetId().equals(targetId)) {
                            conversation.setUnreadMessageCount(0);
                            updateConsultList();
                        }
                    }
                }
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String networkType = NetworkUtils.getNetworkTypeName(MyConsultActivity.this);
                PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
                if (PullToRefreshBase.Mode.PULL_FROM_START.equals(currentMode)) {
                    lastUpdateTime = DateUtil.currentDateTime();
                    loadingLayout.setLastUpdatedLabel("最后更新: " + lastUpdateTime);
                    pageNo = 1;
                    loadConversations();
                } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(currentMode)) {
                    if (TextUtils.isEmpty(networkType)) {
                        CommonUtils.showToastRes(R.string.tip_no_internet);
                    } else {
                        pageNo++;
                        loadConversations();
                    }
                }
                if (TextUtils.isEmpty(networkType)) {
                    refreshListView.onRefreshComplete();
                }
            }

        });
    }

    private void loadConversations() {

        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                onConversationsLoaded((List<Conversation>) o);
            }

            public void onConversationsLoaded(List<Conversation> conversations) {
                MyConsultActivity.this.conversations = conversations;
                loadConsults();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                CustomDialog.dismissIfActive(loadingDialog);
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    private void loadConsults() {
        String userId = MainApplication.getCurrentUserId();
        String pageSize = "20";
        String url = ApiUrls.buildSecondaryGetUrl("/consult/order/getconsultpagebyuserid##1.1.0##",
                new String[]{"userId", "pageSize", "pageNo"},
                new String[]{userId, pageSize, String.valueOf(pageNo)});

        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {

            @Override
            public void onEntry(BaseEntry baseEntry) {
                CustomDialog.dismissIfActive(loadingDialog);
                refreshListView.onRefreshComplete();
                String response = baseEntry.getData();
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    //判断是否具有分页的属性值
                    hasNextPage = jsonObject.getBoolean("hasNextPage");
                    if (hasNextPage) {
                        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // 写入总页数
                    pages = jsonObject.getString("pages");
                    if (pages.equals("0")) {
                        consultHint.setVisibility(View.VISIBLE);
                        noDataImage.setVisibility(View.VISIBLE);
                    } else {
                        noDataImage.setVisibility(View.GONE);
                        consultHint.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (pageNo == 1) {
                            if (consults != null) {
                                consults.clear();
                            }
                            consults = (ArrayList<MyConsult>)
                                    JSON.parseArray(jsonArray.toJSONString(), MyConsult.class);
                        } else {
                            if (consults != null) {
                                consults.addAll(JSON.parseArray(jsonArray.toJSONString(), MyConsult.class));
                            }
                        }
                        updateConsultList();
                    }
                } else {
                    noDataImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String rawJsonData, BaseEntry errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                CustomDialog.dismissIfActive(loadingDialog);
                refreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onConnected() {
        RongCloudHelper.registerMessageListener();
        loadConversations();
    }

    @Override
    public void onPageRefresh() {
    }

    /**
     * 更新我的咨询列表
     */
    private void updateConsultList() {
        ListIterator<MyConsult> myConsultListIterator = consults.listIterator();
        while (myConsultListIterator.hasNext()) {
            MyConsult myConsult = myConsultListIterator.next();
            String dUserId = myConsult.getdUserId();
            String status = myConsult.getStatus();
            if (conversations != null) {
                for (Conversation conversation : conversations) {
                    if (conversation.getTargetId().equals(dUserId)) {
                        myConsult.setSenderUserId(conversation.getSenderUserId());
                        myConsult.setTargetId(conversation.getTargetId());
                        if ("20".equals(status) || "40".equals(status)) {
                            myConsult.setUnreadMessageCount(conversation.getUnreadMessageCount());
                        }
                        myConsult.setSentTime(conversation.getSentTime());
                        myConsult.setReceivedTime(conversation.getReceivedTime());
                    }
                }
            }
        }
        adapter.setConsults(consults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                if (PushNotificationUtils.isLaunchedFromPush(this)) {
                    PushNotificationUtils.launchApp(this);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 设置刷新文本
     */
    private void setupRefreshLabel() {
        loadingLayout = refreshListView.getLoadingLayoutProxy(true, false);
        loadingLayout.setLastUpdatedLabel("最后更新: 无");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (PushNotificationUtils.isLaunchedFromPush(this)) {
                PushNotificationUtils.launchApp(this);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refresh() {
        loadConversations();
    }
}
