/*
 * Drives MainActivity under Robolectric against the local ApiServer that TestApp starts, with a
 * saved user whose current member is 20001. setUp opens the activity with the "updateAttentions"
 * extra and blocks until the pager holds three pages. Each test then clicks views, pops the intent
 * the click started from the shadow activity, and checks the query parameters the server recorded.
 * The home test covers the ad, service and doctor lists and a swipe that moves the tab, and the
 * mine test walks ROWS and then takes an allergy edit through AllergyHistoryActivity and back.
 * tearDown takes the activity through pause, stop and destroy before it stops the server.
 */
package com.landatro.tiantanmrb.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.landatro.tiantanmrb.home.ui.AllergyHistoryActivity;
import com.landatro.tiantanmrb.home.ui.CardManagerActivity;
import com.landatro.tiantanmrb.home.ui.DrugRemindActivity;
import com.landatro.tiantanmrb.home.ui.MessageActivity;
import com.landatro.tiantanmrb.home.vo.HealthArchives;
import com.landatro.tiantanmrb.home.vo.TagRelation;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.others.ui.FeedbackActivity;
import com.landatro.tiantanmrb.others.ui.HtmlActivity;
import com.landatro.tiantanmrb.others.ui.HtmlActivity0;
import com.landatro.tiantanmrb.others.ui.MemberManageActivity;
import com.landatro.tiantanmrb.others.ui.SettingActivity;
import com.landatro.tiantanmrb.others.ui.ShareAppActivity;
import com.landatro.tiantanmrb.others.ui.ShareManageActivity;
import com.landatro.tiantanmrb.rcloud.activity.MyConsultActivity;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.landatro.tiantanmrb.server.ApiServer;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The main screen's pages: 首页 (ads, hospital services and hot doctors from the server) and 我的 (a row for each screen, under the title that screen shows). */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    /**
     * Each entry pairs a row's exact visible text with the activity class that clicking the row
     * must start; row() finds rows by this text, so any change to a row's title must be made here
     * as well.
     */
    private static final Object[][] ROWS = {{"设置", SettingActivity.class}, {"成员管理", MemberManageActivity.class},
            {"消息", MessageActivity.class}, {"医疗卡", CardManagerActivity.class}, {"用药提醒", DrugRemindActivity.class},
            {"我的咨询", MyConsultActivity.class}, {"报告分享管理", ShareManageActivity.class},
            {"推荐好友使用", ShareAppActivity.class}, {"意见反馈", FeedbackActivity.class}};

    /**
     * Replaced in every setUp, so each test reads only the requests made during that test.
     */
    private ApiServer server;
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        // The currentPid 20001 saved here is the pid that the health-info request must carry later
        // in the mine test.
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\",\"currentPid\":\"20001\",\"currentName\":\"张伟\"}", User.class));
        // opened by the login: the members first, then the pages
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(MainApplication.getAppContext(), MainActivity.class).putExtra("updateAttentions", 1)).setup();
        // The pager's adapter is filled asynchronously, so the tests would otherwise find pages,
        // tabs or rows not yet built.
        TestApp.waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.view_pager)).getAdapter().getCount() == 3);
    }

    @After
    public void tearDown() {
        // The activity is run down before the server stops, so it is not torn down with its server
        // already gone.
        screen.pause().stop().destroy();
        server.stop();
    }

    /**
     * Scans every sibling of the settings row and compares its text, so each child of that
     * container must be a TextView or the cast fails.
     */
    private static View row(MainActivity main, String title) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.tv_mine_setting).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test with the missing title rather than returning null and failing later on a
        // click.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void homeTabListsAdsServicesAndDoctorsAndEachOpensItsPage() {
        MainActivity main = screen.get();
        ViewPager pages = (ViewPager) main.findViewById(R.id.view_pager);
        // The pager opens on page 1, and the home tab switches it to page 0.
        assertEquals(1, pages.getCurrentItem()); // the record folder first
        main.findViewById(R.id.rb_tab_home).performClick();
        assertEquals(0, pages.getCurrentItem());
        final ViewPager ads = (ViewPager) main.findViewById(R.id.vp_ad);
        final GridView services = (GridView) main.findViewById(R.id.gv_service);
        final ViewPager doctors = (ViewPager) main.findViewById(R.id.vp_hot_doctor);
        // Child views are awaited as well as the adapter counts, because the clicks below use
        // getChildAt(0) on both pagers.
        TestApp.waitFor(() -> ads.getAdapter().getCount() == 2 && services.getAdapter().getCount() == 3
                && doctors.getAdapter() != null && ads.getChildCount() > 0 && doctors.getChildCount() > 0);
        // The pages are counted, not the doctors: three doctors at two per page give two pages.
        assertEquals(2, doctors.getAdapter().getCount()); // three doctors, two a page
        assertEquals("400686320", server.lastRequest(ApiUrls.HOSPITAL_SERVICE_ALL_PATH).getParam("hospitalNo"));
        assertEquals("1", server.lastRequest(ApiUrls.DOCTOR_EXPORT_LIST_PATH).getParam("pageNo"));

        // The first ad opens HtmlActivity0, with a url built from the server's base address and
        // the ad's path.
        ads.getChildAt(0).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlActivity0.class.getName(), ad.getComponent().getClassName());
        assertEquals(server.getUrl() + "/web/ad/1.html", ad.getStringExtra("url"));

        // Position and id are both 0; the started HtmlActivity must carry urlType 9, the service
        // title and the service's page url.
        services.performItemClick(null, 0, 0);
        Intent service = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(9, service.getIntExtra("urlType", 0));
        assertEquals("预约挂号", service.getStringExtra("home_service_title"));
        assertEquals(server.getUrl() + "/web/service/register.html", service.getStringExtra("url"));
        // The third service (position 2) leads to the closed page's url rather than its own.
        services.performItemClick(null, 2, 2); // not opened: its redirect page
        assertEquals(server.getUrl() + "/web/service/closed.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // The click lands on the item's inner line_item view; the click starts the React Native
        // screen and stores the doctor's id D3001 in shared preferences for it to read.
        doctors.getChildAt(0).findViewById(R.id.line_item).performClick();
        assertEquals(MyReactNativeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("D3001", SharedPreferencesUtils.get(main, "consult_again_doctorUserID_to_rn", ""));

        // Changing the page directly, with no tab click, must still check the matching radio
        // button.
        pages.setCurrentItem(2); // a swipe selects its tab
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_mine)).isChecked());
    }

    @Test
    public void mineTabRowsOpenTheirScreensAndTheAllergiesSavedOnTheMembersArchiveComeBack() {
        final MainActivity main = screen.get();
        main.findViewById(R.id.rb_tab_mine).performClick();
        // Each click's intent is popped right after it, so each assertion sees only the activity
        // its own row started.
        for (Object[] row : ROWS) {
            row(main, (String) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // the archive comes from the server; the allergy screen gets it, and the page loads it again once the screen has saved
        final ShadowActivity.IntentForResult[] allergy = new ShadowActivity.IntentForResult[1];
        // The row is clicked again until the started intent carries the archive, which arrives
        // from the server after the page opens; every pass pops the started intent.
        TestApp.waitFor(() -> {
            row(main, "过敏史").performClick();
            allergy[0] = shadowOf(main).getNextStartedActivityForResult();
            return allergy[0].intent.getSerializableExtra("healthArchives") != null;
        });
        assertEquals(AllergyHistoryActivity.class.getName(), allergy[0].intent.getComponent().getClassName());
        assertEquals("20001", server.lastRequest(ApiUrls.HEALTH_INFO_PATH).getParam("pid"));
        // In the archive the server sends, index 1 is 花粉, and index 0 is 青霉素, as the final check
        // shows.
        assertEquals("花粉", ((HealthArchives) allergy[0].intent.getSerializableExtra("healthArchives")).getAllergic().get(1).getTagName());

        // 花粉 removed and 芒果 created there are saved on the server, and the archive loaded again holds them
        AllergyHistoryActivity allergies = Robolectric.buildActivity(AllergyHistoryActivity.class, allergy[0].intent).setup().get();
        ((TagGroup) allergies.findViewById(R.id.allergic_taggroup_private)).getChildAt(1).performClick();
        ((SearchView) allergies.findViewById(R.id.search_view)).setQuery("芒果", false);
        ((ListView) allergies.findViewById(R.id.sv_list)).performItemClick(null, 0, 0);
        // The right title button saves the edit, and the screen finishes once the save completes.
        allergies.findViewById(R.id.title_btn_right).performClick();
        TestApp.waitFor(allergies::isFinishing);
        // The allergy screen was built on its own, so its result code and intent are handed to the
        // main activity by hand to trigger the reload.
        shadowOf(main).receiveResult(allergy[0].intent, shadowOf(allergies).getResultCode(), shadowOf(allergies).getResultIntent());
        // A second health-info request shows that the page loaded the archive again after the
        // result came back.
        TestApp.waitFor(() -> server.getRequests(ApiUrls.HEALTH_INFO_PATH).size() == 2);
        // The reloaded archive must hold exactly 青霉素 then 芒果: 花粉 at index 1 is gone and the new
        // tag comes after the kept one.
        TestApp.waitFor(() -> {
            row(main, "过敏史").performClick();
            List<TagRelation> saved = ((HealthArchives) shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("healthArchives")).getAllergic();
            return saved.size() == 2 && "青霉素".equals(saved.get(0).getTagName()) && "芒果".equals(saved.get(1).getTagName());
        });
    }
}
