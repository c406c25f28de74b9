/*
 * Drives the home screen adapters under Robolectric inside a bare Activity and checks both what
 * their rows show and what their clicks do. The first test binds a member adapter and then a
 * service adapter to the same ListView, polls with TestApp.waitFor until layout has made the rows,
 * and reads the service icon request off the ApiServer that TestApp starts. The second builds
 * pager pages directly through instantiateItem into a throwaway FrameLayout, then lays out a
 * RecyclerView, recording the ad and grid callbacks in one shared list whose order the later
 * assertions index into.
 */
package com.landatro.tiantanmrb.home.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.home.vo.Advertisement;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.home.vo.HotDoctor;
import com.landatro.tiantanmrb.home.vo.ServiceInfo;
import com.landatro.tiantanmrb.launcher.vo.Item;
import com.landatro.tiantanmrb.others.adapter.ServiceItemAdapter;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.landatro.tiantanmrb.server.ApiServer;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeAdaptersTest {

    /**
     * Finds the child by id and casts it to TextView, so a wrong id type throws ClassCastException
     * and a missing id ends in a NullPointerException on getText.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listAdaptersRenderMembersAndServicesWithTheServiceIcon() {
        ApiServer server = TestApp.startServer();
        // setup() runs create, start and resume, so the activity has a window that setContentView
        // can attach the list to for layout.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        AttentionAdapter members = new AttentionAdapter(host);
        members.setAttentions(new ArrayList<>(JSON.parseArray("[{\"pid\":\"20001\",\"name\":\"张伟\",\"showFlag\":1},{\"pid\":\"20002\",\"name\":\"李秀英\",\"showFlag\":0}]", Attention.class)));
        list.setAdapter(members);
        // The ListView makes its child rows only when it is laid out, so the count is polled
        // instead of read at once; two parsed members give two rows.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        assertEquals("李秀英", text(list.getChildAt(1), R.id.tv_memberName));
        // showFlag 1 gives a visible check mark and showFlag 0 gives INVISIBLE rather than GONE,
        // so the row keeps the mark's space.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_memberChecked).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_memberChecked).getVisibility());

        HomeServiceAdapter services = new HomeServiceAdapter(host);
        services.setServiceInfoList(JSON.parseArray("[{\"serviceName\":\"预约挂号\",\"serviceDisc\":\"在线预约专家号\",\"iconUrl\":\"service/guahao.png\",\"iconOpenUrl\":\"http://127.0.0.1/open\"}]", ServiceInfo.class));
        list.setAdapter(services);
        // Swapping the adapter on the same list rebuilds its rows; one service entry means exactly
        // one row.
        TestApp.waitFor(() -> list.getChildCount() == 1);
        assertEquals("预约挂号", text(list.getChildAt(0), R.id.tv_serviceTitle));
        assertEquals("在线预约专家号", text(list.getChildAt(0), R.id.tv_serviceDes));
        // The icon is not loaded from iconUrl as a full address: the adapter asks /app/get_image
        // with the relative path as imageName, and awaitRequest waits up to 5000 ms for that
        // request to arrive.
        assertEquals("service/guahao.png", server.awaitRequest("/app/get_image", 5000).getParam("imageName"));
        server.stop();
    }

    @Test
    public void pagerAndGridAdaptersHandTheirClicksOn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout pages = new FrameLayout(host);
        // Three doctors are parsed; the third has no title or department.
        List<HotDoctor> doctors = JSON.parseArray("[{\"doctorUserId\":\"D1\",\"realName\":\"王芳\",\"userTitle\":\"主任医师\",\"deptName\":\"呼吸内科\"},"
                + "{\"doctorUserId\":\"D2\",\"realName\":\"刘强\",\"userTitle\":\"副主任医师\",\"deptName\":\"心内科\"},{\"doctorUserId\":\"D3\",\"realName\":\"陈静\"}]", HotDoctor.class);
        HotDoctorPagerAdapter doctorPages = new HotDoctorPagerAdapter(host, doctors);
        // Three doctors give two pages, consistent with two doctors per page and a half-filled
        // last page.
        assertEquals(2, doctorPages.getCount());
        // instantiateItem is called with a plain FrameLayout as container, so no ViewPager is
        // needed; it returns the page's root View.
        View first = (View) doctorPages.instantiateItem(pages, 0);
        // The views ending in 2 are a page's second slot, which on page 0 shows the second doctor
        // (D2).
        assertEquals("刘强", text(first, R.id.tv_name2));
        assertEquals("心内科", text(first, R.id.tv_dept2));
        first.findViewById(R.id.line_item2).performClick();
        // Clicking a filled slot opens the React Native activity and passes the module name and
        // doctor id through SharedPreferences, not as intent extras, as the next two assertions
        // check.
        assertEquals(MyReactNativeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ConsultAgain", SharedPreferencesUtils.get(host, "RNModuleEnter", ""));
        assertEquals("D2", SharedPreferencesUtils.get(host, "consult_again_doctorUserID_to_rn", ""));
        ((View) doctorPages.instantiateItem(pages, 1)).findViewById(R.id.line_item2).performClick();
        // getNextStartedActivity above already consumed the earlier intent, so null here shows
        // that page 1's empty second slot (there is no fourth doctor) started nothing.
        assertNull(shadowOf(host).getNextStartedActivity());

        // One list collects the callbacks from the ad pager and the grid in order: index 0 is the
        // ad URL, 1 the short click, 2 the long click.
        List<String> clicked = new ArrayList<>();
        LoopPagerAdapter ads = new LoopPagerAdapter(host, JSON.parseArray("[{\"picRes\":" + R.mipmap.ad_replace + ",\"targetUrl\":\"http://127.0.0.1/ad/1\"}]", Advertisement.class));
        // The loop listener receives the clicked ad's targetUrl as a String, which clicked::add
        // stores.
        ads.setOnLoopClickListener(clicked::add);
        ((View) ads.instantiateItem(pages, 0)).performClick();
        assertEquals("http://127.0.0.1/ad/1", clicked.get(0));

        RecyclerView grid = new RecyclerView(host);
        grid.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(grid);
        // The first item sets only des and the second only serviceName, yet both are read from
        // tv_des below, so the adapter shows whichever of the two is present.
        ServiceItemAdapter items = new ServiceItemAdapter(host, R.layout.item_service_item,
                JSON.parseArray("[{\"icon\":" + R.mipmap.logo + ",\"des\":\"健康档案\"},{\"icon\":" + R.mipmap.logo + ",\"serviceName\":\"用药提醒\"}]", Item.class));
        items.setOnItemClickListener(new ServiceItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked.add("click " + position);
            }

            @Override
            public void onItemLongClick(int position) {
                clicked.add("long " + position);
            }
        });
        grid.setAdapter(items);
        // A RecyclerView also creates children only after layout, so two items are awaited as two
        // child views.
        TestApp.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("健康档案", text(grid.getChildAt(0), R.id.tv_des));
        assertEquals("用药提醒", text(grid.getChildAt(1), R.id.tv_des));
        // The short click on position 1 and the long click on position 0 reach separate callbacks
        // with the adapter position, giving "click 1" then "long 0".
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performLongClick();
        assertEquals("click 1", clicked.get(1));
        assertEquals("long 0", clicked.get(2));
    }
}
