/*
 * Shows one clinic visit record as a report page: a header with date, diagnosis and hospital above
 * two fragments in a ViewPager with a tab strip, all inside a CollapsingLayout. onCreate reads the
 * record from the intent extras, then setupHeaderAndPages fills the header and builds the pages
 * and bindListeners wires the clicks and scroll effects; both need the views from initViews2 to be
 * assigned by then. The page listener and the scroll listener keep the collapsing layout and the
 * header in step with the pager. Tapping the header opens the scan page with the same record.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.PagerSlidingTabStrip;
import com.landatro.tiantanmrb.mr.adapter.PhysicalExaminationAdapter;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.zhuxing.frame.view.CollapsingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检报告详情
 */
public class PhysicalExaminationActivity extends BaseActivity implements View.OnClickListener {
    private CollapsingLayout collapsingLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private PhysicalSummaryFragment summaryFragment;
    private PhysicalHealthAdviceFragment healthAdviceFragment;
    private RelativeLayout pagerHeader;
    private TextView dateView;
    private TextView nameView;
    private TextView hospitalView;
    private TextView scanView;
    private RelativeLayout titleBar;
    private ImageView backButton;
    /**
     * Page fragments in tab order; onPageSelected indexes this list by pager position, so it has
     * to match the adapter's pages.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private PhysicalExaminationAdapter pagerAdapter;
    private ClinicVisitRecord visitRecord;
    /**
     * The intent's extras, handed unchanged as arguments to both fragments.
     */
    private Bundle arguments;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_physicalexamination;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getIntent().getExtras();
        // The intent must carry extras with a ClinicVisitRecord under clinicVisitRecord; missing
        // extras throw a NullPointerException here.
        visitRecord = (ClinicVisitRecord) arguments.getSerializable("clinicVisitRecord");
        setupHeaderAndPages();
        bindListeners();
    }

    @Override
    public void initViews2() {
        collapsingLayout = (CollapsingLayout) findViewById(R.id.headerHiddenView);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        viewPager = (ViewPager) findViewById(R.id.vp_viewPager);
        pagerHeader = (RelativeLayout) findViewById(R.id.rl_pagerHeader);
        dateView = (TextView) findViewById(R.id.tv_physical_date);
        nameView = (TextView) findViewById(R.id.tv_physical_name);
        hospitalView = (TextView) findViewById(R.id.tv_physical_hospital);
        scanView = (TextView) findViewById(R.id.tv_physical_scan);
        titleBar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        backButton = (ImageView) findViewById(R.id.iv_nav_back);
    }

    private void setupHeaderAndPages() {
        //设置头信息
        String startDateTime = visitRecord.getStartDateTime();
        // Header text comes straight from the record's getters; a null value shows as empty text.
        dateView.setText(startDateTime);
        String diagnosis = visitRecord.getDiagnosis();
        String hospitalName = visitRecord.getHospitalName();
        hospitalView.setText(hospitalName);
        // The name line shows the diagnosis text.
        nameView.setText(diagnosis);

        //初始化Fragment
        if (summaryFragment == null) {
            summaryFragment = new PhysicalSummaryFragment();
            summaryFragment.setArguments(arguments);
        }
        if (healthAdviceFragment == null) {
            healthAdviceFragment = new PhysicalHealthAdviceFragment();
            healthAdviceFragment.setArguments(arguments);
        }
        // The null and size checks let this method run again without creating or adding the
        // fragments twice.
        if (fragments.size() == 0) {
            fragments.add(summaryFragment);
            fragments.add(healthAdviceFragment);
        }

        //初始化TabStrip和ViewPager
        if (pagerAdapter == null) {
            pagerAdapter = new PhysicalExaminationAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);

            //设置CollapsingLayout当前的ScrollableContainer为第一个Fragment
            com.zhuxing.frame.view.ScrollableHelper.ScrollableContainer scrollableContainer = (com.zhuxing.frame.view.ScrollableHelper.ScrollableContainer) fragments.get(0);
            collapsingLayout.setCurrentScrollableContainer(scrollableContainer);
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * 添加页面监听
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        pagerHeader.setOnClickListener(this);

        //viewpager滑动时修改CollapsingLayout的ScrollableContainer
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                com.zhuxing.frame.view.ScrollableHelper.ScrollableContainer scrollableContainer = (com.zhuxing.frame.view.ScrollableHelper.ScrollableContainer) fragments.get(position);
                collapsingLayout.setCurrentScrollableContainer(scrollableContainer);
            }
        });

        //滑动时的回调
        collapsingLayout.setOnScrollListener(new CollapsingLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // The header moves at 1/2.5 of the scroll, for example 100 px when currentY is
                // 250.
                pagerHeader.setTranslationY(currentY / 2.5f);
                // Multiplying by 1f makes this a float division; with currentY 150 and maxY 300
                // alpha is 0.5, so the name and scan text fade to half and vanish at full
                // collapse.
                float alpha = currentY * 1f / maxY;
                nameView.setAlpha(1 - alpha);
                scanView.setAlpha(1 - alpha);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_nav_back://返回按钮
                finish();
                break;

            case R.id.rl_pagerHeader://打开体检报告扫描页面
                // The scan page gets the same record under the same extras key.
                Intent intent = new Intent(this, PhysicalExaminationScanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("clinicVisitRecord", visitRecord);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }

    }


    /**
     * 窗口焦点变化时重置CollapsingLayout的顶部偏移
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time the window gains focus the title bar has normally been laid out; before
        // layout getHeight returns 0.
        collapsingLayout.setTopOffset(titleBar.getHeight());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the page listener added in bindListeners, which holds fragments and
        // collapsingLayout.
        viewPager.clearOnPageChangeListeners();
    }
}
