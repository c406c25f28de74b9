/*
 * Shows the medication reminder list with two entries for creating reminders: the public one opens
 * DrugRemindAddPubActivity, and the private one only shows a toast. Tapping a list row opens
 * EditDrugRemindActivity with the row's position. The back button finishes the activity.
 */
package com.landatro.tiantanmrb.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.adapter.DrugRemindAdapter;

/**
 * 用药提醒
 */
public class DrugRemindActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private RelativeLayout createPublicLayout;
    private RelativeLayout createPrivateLayout;
    private ListView drugRemindList;
    private DrugRemindAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drug_remind;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupTitleAndList() sets up the title and adapter before bindListeners() attaches listeners.
        setupTitleAndList();
        bindListeners();
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        createPublicLayout = (RelativeLayout) findViewById(R.id.rl_CreatePublic);
        createPrivateLayout = (RelativeLayout) findViewById(R.id.rl_CreatePrivate);
        drugRemindList = (ListView) findViewById(R.id.lv_drugRemind);
    }

    private void setupTitleAndList() {
        titleBar.setTitleText(getResources().getString(R.string.drugRemind));
        titleBar.setBtnLeft(R.mipmap.nav_back);
        // The adapter is created only once, even if setupTitleAndList() runs again.
        if (adapter == null) {
            adapter = new DrugRemindAdapter(this);
        }
        drugRemindList.setAdapter(adapter);
    }

    private void bindListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
        createPublicLayout.setOnClickListener(this);
        createPrivateLayout.setOnClickListener(this);
        // The clicked row's index goes to the editor as the "position" int extra, so the editor
        // gets only an index and no reminder data.
        drugRemindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DrugRemindActivity.this, EditDrugRemindActivity.class);
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
    }

    /**
     * Click ids are matched against the back button and the two creation layouts registered in
     * bindListeners; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_CreatePublic:
                // The public entry starts the add-public screen without extras.
                Intent intent = new Intent(this, DrugRemindAddPubActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_CreatePrivate:
                // The private entry opens no screen; it only shows this toast.
                CommonUtils.showToast("zijiande");
                break;
            case R.id.title_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
