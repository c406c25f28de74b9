/*
 * Shows a static about screen with the app name taken from resources and the version name from
 * MainApplication. The back button only finishes the activity.
 */
package com.landatro.tiantanmrb.others.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;

/**
 * 关于我们：应用名称及版本
 */
public class AboutUsActivity extends BaseActivity {

    private TitleBarView titleBar;
    private TextView appNameView;
    private TextView versionView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        versionView = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the view fields used below are null until initViews2 has run, which this
        // code relies on happening inside the superclass's onCreate.
        super.onCreate(savedInstanceState);
        titleBar.setTitleText("关于我们");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appNameView.setText(R.string.app_name);
        // Reads the static versionName each time the screen is created and shows it after the
        // Chinese word for "version".
        versionView.setText("版本 " + MainApplication.versionName);
    }
}
