package com.landatro.tiantanmrb.launcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.launcher.adapter.MainaActivityAdapter;
import com.landatro.tiantanmrb.rcloud.utils.PushNotificationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：页面容器外包一个抽屉布局，右侧抽屉显示由页面放入的筛选等页面。
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    // 主界面的各个页面
    private List<Fragment> fragmentList = new ArrayList<>();

    // 登录后为1：需要刷新关注（成员）列表
    private int updateAttentions;
    // 是否刚注册完成
    private boolean isFromRegist;
    // 应用未运行时点击的推送消息类型
    private String msgType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews2() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        updateAttentions = intent.getIntExtra("updateAttentions", 0);
        isFromRegist = intent.getBooleanExtra("isFromRegist", false);
        msgType = intent.getStringExtra("msgType");
        viewPager.setAdapter(new MainaActivityAdapter(getSupportFragmentManager(), fragmentList));
        // 从融云通知栏启动应用时打开会诊列表
        PushNotificationUtils.openConsultFromNotify(this);
    }

    /**
     * 把页面放入右侧抽屉
     */
    public void setRightFragment(Fragment fragment) {
        replaceFragment(R.id.fl_right_drawer, fragment, 0, null);
    }

    public void openDrawer(int gravity) {
        drawerLayout.openDrawer(gravity);
    }

    /**
     * @return 抽屉布局
     */
    public DrawerLayout onPageHidden() {
        return drawerLayout;
    }

    /**
     * 筛选完成：关闭抽屉
     */
    public void refresh() {
        drawerLayout.closeDrawers();
    }
}
