package com.landatro.tiantanmrb.home.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardManagerActivityTest {

    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void boundCardsAreListedAndTheTickedOnesDeleted() {
        server = TestApp.startServer();
        server.putData("/app/patient/get_bind_card_list", "[{\"bindCardId\":\"B1\",\"cardNo\":\"0001\",\"cardName\":\"市一院就诊卡\",\"cardBkColor\":\"3E6175\"},"
                + "{\"bindCardId\":\"B2\",\"cardNo\":\"0002\",\"cardName\":\"市中心医院就诊卡\",\"cardBkColor\":\"FF8800\"}]");
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\",\"currentPid\":\"20001\"}", User.class));
        CardManagerActivity activity = Robolectric.buildActivity(CardManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("20001", server.lastRequest("/app/patient/get_bind_card_list").getParam("pid"));
        assertEquals("市一院就诊卡", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bindName)).getText().toString());
        assertEquals("0002", ((TextView) list.getChildAt(1).findViewById(R.id.tv_idNo)).getText().toString());

        activity.findViewById(R.id.title_btn_right).performClick();
        activity.findViewById(R.id.tv_deleteMember).performClick();
        assertEquals("请选择要删除的医疗卡", ShadowToast.getTextOfLatestToast());
        TestApp.waitFor(() -> list.getChildAt(1).findViewById(R.id.cb_delete).getVisibility() == View.VISIBLE);
        list.getChildAt(1).findViewById(R.id.cb_delete).performClick();
        activity.findViewById(R.id.tv_deleteMember).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestApp.waitFor(() -> activity.findViewById(R.id.tv_deleteMember).getVisibility() == View.GONE);
        assertEquals("[\"B2\"]", server.lastRequest("/app/patient/batch_del_bind_card").getBody());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("B1", ((com.landatro.tiantanmrb.home.vo.Card) list.getAdapter().getItem(0)).getBindCardId());
    }
}
