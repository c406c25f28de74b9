/*
 * Shows the drugs of one reminder message. The date and time from the launching Intent go straight
 * into two TextViews, and the drug list is loaded over HTTP by drugMsgId. setupViews has to run
 * before loadDrugInfos, because the response handler passes the parsed list to the adapter created
 * there. A failed load closes the wait dialog and shows a short toast.
 */
package com.landatro.tiantanmrb.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.adapter.DrugRemindMsgAdapter;
import com.landatro.tiantanmrb.home.vo.DrugRemindInfo;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class DrugRemindMsgActivity extends BaseActivity {


    private TitleBarView titleBar;
    private TextView dateView;
    private TextView timeView;
    private ListView drugList;
    private DrugRemindMsgAdapter adapter;
    private CustomDialog loadingDialog;

    /**
     * Sent as the only query parameter of the drug message request.
     */
    private String drugMsgId;
    private String date;
    private String time;
    /**
     * Replaced by each successful response before being handed to the adapter.
     */
    private List<DrugRemindInfo> drugInfos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Extras are read before setupViews(), which shows date and time. Missing extras stay null.
        drugMsgId = intent.getStringExtra("drugMsgId");
        date = intent.getStringExtra("date");
        time = intent.getStringExtra("time");
        setupViews();
        loadDrugInfos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drugre_mind_msg;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        dateView = (TextView) findViewById(R.id.tv_remindDate);
        timeView = (TextView) findViewById(R.id.tv_remindTime);
        drugList = (ListView) findViewById(R.id.lv_drugList);
    }

    private void setupViews() {
        titleBar.setTitleText(R.string.drugRemind);
        titleBar.setBtnLeft(R.mipmap.nav_back);
        dateView.setText(date);
        timeView.setText(time);
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The adapter is made once and attached to the list before any data arrives.
        if (adapter == null) {
            adapter = new DrugRemindMsgAdapter(this);
        }
        drugList.setAdapter(adapter);
    }

    private void loadDrugInfos() {
        // Query parameters go as parallel name and value arrays, here the single drugMsgId pair.
        HttpHelper.getWithLog(
                ApiUrls.buildGetUrl(
                        "/app/drug_task/get_drug_msg##1.2.1##",
                        new String[]{
                                "drugMsgId"}, new String[]{
                                drugMsgId}), new JsonTokenResponseHandler(
                                AppConstants.UTF8) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The dialog is created on the first request start and reused
                                // afterwards.
                                if (loadingDialog == null) {
                                    loadingDialog = CustomDialog.createWaitDialog(
                                            DrugRemindMsgActivity.this, "正在加载...");
                                }
                            }

                            @Override
                            public void onEntry(BaseEntry baseEntry) {
                                // The dialog is dismissed in both onEntry and onFailure.
                                CustomDialog.dismissIfActive(loadingDialog);
                                String data = baseEntry.getData();
                                // The data field is parsed as a JSON array of DrugRemindInfo.
                                drugInfos = JSON.parseArray(data, DrugRemindInfo.class);
                                showDrugInfos();
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                      Header[] headers, Throwable throwable,
                                                      String rawJsonData, BaseEntry errorResponse) {
                                CustomDialog.dismissIfActive(loadingDialog);
                                // A failure leaves the list as it was and only reports it with a
                                // short toast.
                                Toast.makeText(DrugRemindMsgActivity.this, "加载失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    private void showDrugInfos() {
        // Passes the whole parsed list to the adapter; showing the rows is left to the adapter.
        adapter.setDrugInfos(drugInfos);
    }
}
