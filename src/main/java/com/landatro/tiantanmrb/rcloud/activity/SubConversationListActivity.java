/*
 * Shows a screen with a title bar whose left button closes the activity, and on creation requests
 * the current user's first page of consultation orders, 20 per page, from the server. onCreate
 * inflates the layout, finds the title bar, configures it (which also starts the request), then
 * attaches the click listener.
 */
package com.landatro.tiantanmrb.rcloud.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;

public class SubConversationListActivity extends AppCompatActivity implements View.OnClickListener {

    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_conversation_list);

        // Must run first, because setupTitleBar and setupListeners both dereference titleBar.
        findViews();
        setupTitleBar();
        setupListeners();
    }

    private void findViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
    }

    private void setupTitleBar() {
        titleBar.setTitleText("我的咨询");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        // Started from title bar setup, so the request is sent again whenever onCreate runs.
        loadConsults();
        // Expects the layout to have attached at least one fragment, since get(0) on an empty list
        // throws.
        Fragment fragment = (Fragment) getSupportFragmentManager().getFragments().get(0);
    }

    private void setupListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left title button is handled; other ids do nothing.
            case R.id.title_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadConsults() {
        String userId = MainApplication.getCurrentUserId();
        String pageSize = "20";
        String pageNo = "1";
        // Keys and values are paired by index, so both arrays must keep the same length and order.
        String url = ApiUrls.buildSecondaryGetUrl("/consult/order/getconsultpagebyuserid##1.1.0##",
                new String[]{"userId", "pageSize", "pageNo"},
                new String[]{userId, pageSize, pageNo});
        // The response is read with the app's UTF-8 constant before onEntry receives it.
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {

            @Override
            public void onEntry(BaseEntry baseEntry) {
                String response = baseEntry.getData();
            }
        });
    }
}
