/*
 * Shows one examination division's summary and its result items. onCreate reads the summary extra,
 * fills the title bar and the text views, gives the adapter the summary's display type, then
 * requests results by test app id and eid. The parsed response is handed to the adapter, and the
 * back button closes the screen.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.mr.adapter.PhysicalDetailsAdapter;
import com.landatro.tiantanmrb.mr.vo.PhysicalDetailsInfo;
import com.landatro.tiantanmrb.mr.vo.PhysicalSummaryInfo;

import java.util.ArrayList;

/**
 * 体检的详情
 */
public class PhysicalItemDetailsActivity extends BaseActivity {


    /**
     * Taken from the title bar in initViews2, before setupTitleBar sets its icon.
     */
    private ImageButton backButton;
    private TitleBarView titleBar;
    private TextView titleText;
    private TextView descText;
    private ListView listView;

    private PhysicalSummaryInfo summaryInfo;

    private PhysicalDetailsAdapter adapter;

    /**
     * Stays null until the results response has been parsed.
     */
    private ArrayList<PhysicalDetailsInfo> detailList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_physicaldetailsshort;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindListeners uses backButton, which initViews2 has already assigned.
        showSummaryInfo();
        bindListeners();
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        backButton = titleBar.getBtnLeft();
        titleText = (TextView) findViewById(R.id.tv_title);
        descText = (TextView) findViewById(R.id.tv_des);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void showSummaryInfo() {

        // The extras must hold a "physicalSummaryInfo" entry, because every later step
        // dereferences it.
        summaryInfo = (PhysicalSummaryInfo) this.getIntent().getExtras()
                .getSerializable("physicalSummaryInfo");

        setupTitleBar();
        titleText.setText(summaryInfo.getDivisionName());
        descText.setText(summaryInfo.getDivisionSummary());
        if (adapter == null) {
            adapter = new PhysicalDetailsAdapter(this);
        }
        // The display type is set before the adapter is attached and before any items arrive.
        adapter.setDisplayType(summaryInfo.getDisplayType());
        listView.setAdapter(adapter);
        requestDetails();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void requestDetails() {
        String testAppId = summaryInfo.getTestAppId();
        String eid = summaryInfo.getEid();
        // The names array and the values array are paired by index: testAppId with testAppId, eid
        // with eid.
        String url = ApiUrls.buildGetUrl("/app/medicalCheckup/get_medical_result##1.0.5##", new
                String[]{"testAppId", "eid"}, new String[]{testAppId, eid});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                // The cast relies on fastjson's parseArray returning an ArrayList.
                detailList = (ArrayList<PhysicalDetailsInfo>) JSON.parseArray(data, PhysicalDetailsInfo.class);
                updateDetailList();

            }
        });
    }

    private void updateDetailList() {
        adapter.setPhysicalDetailsList(detailList);
    }

    private void setupTitleBar() {
        String divisionName = summaryInfo.getDivisionName();
        // TextUtils.isEmpty treats both null and "" as empty, so the title bar falls back to a
        // fixed label, while titleText above still shows the raw value.
        if (TextUtils.isEmpty(divisionName)) {
            divisionName = "科室名称";
        }
        titleBar.setTitleText(divisionName);
        titleBar.setBtnLeft(R.mipmap.nav_back);
    }
}
