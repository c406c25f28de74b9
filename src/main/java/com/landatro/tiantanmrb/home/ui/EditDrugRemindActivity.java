/*
 * Shows a single drug reminder row on a titled screen whose back button finishes it. The row is
 * built by a new DrugRemindAdapter at the index passed in the launching Intent.
 */
package com.landatro.tiantanmrb.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.adapter.DrugRemindAdapter;

/**
 * 修改用药提醒：显示打开它的那一行提醒（extra "position"）
 */
public class EditDrugRemindActivity extends BaseActivity {

    private TitleBarView titleBar;
    private FrameLayout remindLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_drug_remind;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        remindLayout = (FrameLayout) findViewById(R.id.fl_drugRemind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // titleBar and remindLayout are assigned only in initViews2, so they must already be set
        // by the time super.onCreate returns, or the lines below fail on null.
        super.onCreate(savedInstanceState);
        titleBar.setTitleText("修改用药提醒");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without the extra, the row at index 0 is shown.
        int position = getIntent().getIntExtra("position", 0);
        // No view is passed for reuse, so the adapter builds a fresh row, with remindLayout as its
        // parent.
        remindLayout.addView(new DrugRemindAdapter(this).getView(position, null, remindLayout));
    }
}
