/*
 * Hosts the three main pages in a ViewPager tied to a bottom RadioGroup, plus a right-hand drawer
 * that pages fill through setRightFragment. onCreate reads the launch extras and sets up the pager
 * and tab listeners. It then either shows the pages at once, or first reloads the followed-member
 * list and shows them when that request finishes. While registered on EventBus it reloads the list
 * when told the member list changed, and posts a success event afterwards. submitFilter closes the
 * drawers and posts the condition of whichever filter page is in the right drawer.
 */
package com.landatro.tiantanmrb.launcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.home.ui.HomeFragment;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.launcher.adapter.MainaActivityAdapter;
import com.landatro.tiantanmrb.mr.ui.MrFragment;
import com.landatro.tiantanmrb.others.ui.MineFragment;
import com.landatro.tiantanmrb.rcloud.utils.PushNotificationUtils;
import com.landatro.tiantanmrb.util.CacheUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：页面容器（首页、病历、我的，由底部页签切换）外包一个抽屉布局，右侧抽屉显示由页面放入的筛选等页面。
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    // 底部页签
    private RadioGroup tabGroup;
    // 主界面的各个页面
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * The adapter works on fragmentList itself, so pages added to the list appear only after
     * notifyDataSetChanged.
     */
    private MainaActivityAdapter pagerAdapter;
    // 病历夹
    private MrFragment mrFragment;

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
        tabGroup = (RadioGroup) findViewById(R.id.rg_main_tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras give 0, false and null, which means the pages are shown without a reload
        // first.
        updateAttentions = intent.getIntExtra("updateAttentions", 0);
        isFromRegist = intent.getBooleanExtra("isFromRegist", false);
        msgType = intent.getStringExtra("msgType");
        pagerAdapter = new MainaActivityAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // 滑动选中页签，点击页签选中页面
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Checks the tab at the same index as the page, so the RadioGroup's children must all
            // be RadioButtons in page order; page 1 checks the second tab.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its child index, which is the page shown, so tab
                // order must match page order.
                viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        // Created before any pages exist because showPages adds this same instance and
        // submitFilter compares against its filter pages.
        mrFragment = MrFragment.newInstance();
        mrFragment.setMainActivity(this);
        // 病历夹按关注（成员）列表显示，登录或注册后先刷新它
        if (updateAttentions == 1 || isFromRegist) {
            // The pages are added later, in this request's onFinish.
            loadAttentions();
        } else {
            // Without a reload, the pages appear immediately.
            showPages();
        }
        // Unregistered in onDestroy, so events stop reaching this activity once it is gone.
        EventBus.getDefault().register(this);
        // 从融云通知栏启动应用时打开会诊列表
        PushNotificationUtils.openConsultFromNotify(this);
    }

    /**
     * 成员列表已变（添加、删除成员）：重新加载
     */
    @Subscribe
    public void onMessageEvent(EventMessage event) {
        // Only type 0 with success false starts a reload; loadAttentions itself posts type 0 with
        // success true, so its own event does not start another reload.
        if (event.getType() == 0 && !event.isSuccess()) {
            loadAttentions();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadAttentions() {
        HttpHelper.getWithLog(ApiUrls.buildGetUrl(ApiUrls.ATTENTIONS_PATH, new String[]{"userId"}, new String[]{MainApplication.getCurrentUserId()}), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                // The parsed list is saved before the event is posted, so it is already stored by
                // the time listeners are told.
                CacheUtils.saveAttentionList(MainActivity.this, (ArrayList<Attention>) JSON.parseArray(baseEntry.getData(), Attention.class));
                // 已重新加载：成员页显示新的列表
                EventMessage reloaded = new EventMessage(0);
                reloaded.setSuccess(true);
                EventBus.getDefault().post(reloaded);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Pages are added only while the list is empty, so the first call shows them and
                // later reloads from onMessageEvent leave them in place.
                if (fragmentList.isEmpty()) {
                    showPages();
                }
            }
        });
    }

    private void showPages() {
        // The add order sets the indices: home 0, records 1, mine 2, which the tabs must match.
        fragmentList.add(HomeFragment.newInstance());
        fragmentList.add(mrFragment);
        fragmentList.add(MineFragment.newInstance());
        // The pager sees the new pages only after this call.
        pagerAdapter.notifyDataSetChanged();
        // 打开时显示病历夹
        viewPager.setCurrentItem(1);
    }

    /**
     * 把页面放入右侧抽屉
     */
    public void setRightFragment(Fragment fragment) {
        // Puts the fragment into fl_right_drawer, the same container submitFilter reads back by
        // its id.
        replaceFragment(R.id.fl_right_drawer, fragment, 0, null);
    }

    public void openDrawer(int gravity) {
        drawerLayout.openDrawer(gravity);
    }

    /**
     * @return 抽屉布局
     */
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * 筛选完成：关闭抽屉，把右侧抽屉中筛选页的条件发给病历夹的列表
     */
    public void submitFilter() {
        // Closes every open drawer before the filter page is read back.
        drawerLayout.closeDrawers();
        Fragment filter = getSupportFragmentManager().findFragmentById(R.id.fl_right_drawer);
        // Matched by identity against the two filter pages mrFragment holds; any other fragment in
        // the drawer posts nothing.
        if (filter == mrFragment.getFilterFragment()) {
            // The condition object itself is posted, so subscribers receive it by its own type.
            EventBus.getDefault().post(mrFragment.getFilterFragment().collectFilterCondition().getFilterCondition());
        } else if (filter == mrFragment.getClassFilterFragment()) {
            EventBus.getDefault().post(mrFragment.getClassFilterFragment().collectFilterCondition().getFilterCondition());
        }
    }
}
