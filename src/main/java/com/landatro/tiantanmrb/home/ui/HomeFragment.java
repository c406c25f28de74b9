/*
 * Builds the home page from three separate GET requests, each sent with one fixed hospital number:
 * adverts fill the loop pager, services fill the grid, and the first page of hot doctors fills a
 * second pager. initData creates the two lasting adapters before it starts the requests, so each
 * reply only swaps that adapter's data. The doctor pager instead gets a new adapter on each reply.
 * Clicks open HtmlActivity0 for an advert and HtmlActivity for a service, with the URL passed as
 * the "url" extra.
 */
package com.landatro.tiantanmrb.home.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaselazyFragment;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.home.adapter.HomeServiceAdapter;
import com.landatro.tiantanmrb.home.adapter.HotDoctorPagerAdapter;
import com.landatro.tiantanmrb.home.adapter.LoopPagerAdapter;
import com.landatro.tiantanmrb.home.vo.Advertisement;
import com.landatro.tiantanmrb.home.vo.HotDoctor;
import com.landatro.tiantanmrb.home.vo.ServiceInfo;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.landatro.tiantanmrb.others.ui.HtmlActivity0;

/**
 * 首页：轮播广告、医院服务、热门医生
 */
public class HomeFragment extends BaselazyFragment {

    /**
     * Sent as the hospitalNo parameter in all three requests.
     */
    private static final String HOSPITAL_NO = "400686320";

    private ViewPager adPager;
    private GridView serviceGrid;
    private ViewPager doctorPager;
    private LoopPagerAdapter loopPagerAdapter;
    private HomeServiceAdapter serviceAdapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        adPager = (ViewPager) rootView.findViewById(R.id.vp_ad);
        serviceGrid = (GridView) rootView.findViewById(R.id.gv_service);
        doctorPager = (ViewPager) rootView.findViewById(R.id.vp_hot_doctor);
    }

    @Override
    public void initData() {
        // Starts with no adverts; the list is filled in by loadAdvertisements.
        loopPagerAdapter = new LoopPagerAdapter(getActivity(), null);
        adPager.setAdapter(loopPagerAdapter);
        serviceAdapter = new HomeServiceAdapter(getActivity());
        serviceGrid.setAdapter(serviceAdapter);
        // Each request updates only its own view, so none of them depends on another's reply.
        loadAdvertisements();
        loadServices();
        loadHotDoctors();
    }

    /**
     * loopPagerAdapter and serviceAdapter are created in initData, so this must run after
     * initData, or setting the listeners fails on null.
     */
    @Override
    public void initListeners() {
        // 点击广告：打开广告页面
        loopPagerAdapter.setOnLoopClickListener(new LoopPagerAdapter.AdClickListener() {
            @Override
            public void onAdClick(String url) {
                // Only the advert's target URL is passed on, not the advert object.
                Intent intent = new Intent(getActivity(), HtmlActivity0.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        // 点击服务：已开通的打开服务页面，未开通的打开其定向页面
        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the service list held by serviceAdapter, which is the
                // list set from the last reply.
                ServiceInfo serviceInfo = (ServiceInfo) serviceAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), HtmlActivity.class);
                intent.putExtra("urlType", 9);
                intent.putExtra("home_service_title", serviceInfo.getServiceName());
                // An iconOpenFlag of exactly 1 opens targetUrl; any other value opens iconOpenUrl.
                intent.putExtra("url", serviceInfo.getIconOpenFlag() == 1 ? serviceInfo.getTargetUrl() : serviceInfo.getIconOpenUrl());
                startActivity(intent);
            }
        });
    }

    private void loadAdvertisements() {
        HttpHelper.getWithLog(ApiUrls.buildGetUrl(ApiUrls.ADVERT_PATH, new String[]{"hospitalNo"}, new String[]{HOSPITAL_NO}), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                // The data field is a JSON array, parsed straight into Advertisement objects that
                // replace the pager's list.
                loopPagerAdapter.setAdvertisements(JSON.parseArray(baseEntry.getData(), Advertisement.class));
            }
        });
    }

    private void loadServices() {
        HttpHelper.getWithLog(ApiUrls.buildGetUrl(ApiUrls.HOSPITAL_SERVICE_ALL_PATH, new String[]{"hospitalNo"}, new String[]{HOSPITAL_NO}), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                // The whole parsed service array replaces the grid's list; nothing is merged.
                serviceAdapter.setServiceInfoList(JSON.parseArray(baseEntry.getData(), ServiceInfo.class));
            }
        });
    }

    private void loadHotDoctors() {
        // Requests page 1 with a page size of 20, with the current user ID read at the moment the
        // URL is built.
        HttpHelper.getWithLog(ApiUrls.buildSecondaryGetUrl(ApiUrls.DOCTOR_EXPORT_LIST_PATH,
                new String[]{"hospitalNo", "userId", "pageSize", "pageNo"},
                new String[]{HOSPITAL_NO, MainApplication.getCurrentUserId(), "20", "1"}), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                // 分页数据：医生在 list 中
                String doctors = JSON.parseObject(baseEntry.getData()).getString("list");
                // A new adapter is set on each reply, and any earlier one is dropped.
                doctorPager.setAdapter(new HotDoctorPagerAdapter(getActivity(), JSON.parseArray(doctors, HotDoctor.class)));
            }
        });
    }
}
