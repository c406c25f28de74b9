/*
 * Tests the family-member screen against the local API server. The member list is both served by
 * the server and cached as the app does after login, so the screen and a MainActivity instance see
 * the same three members. The list view shows four rows: three members plus a last row that opens
 * AddMemberActivity. One test renames a member through AmendMemberInfoActivity and deletes another
 * in edit mode. The other adds a member. Both then wait for MainActivity's reload and check the
 * list it leaves. Intents and results are passed between the activities by hand, in the order the
 * real flow would use.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.home.vo.Attention;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.server.ApiServer;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MemberManageActivityTest {

    /**
     * The first member matches the user's currentPid 20001 and is the only one with an idNo and
     * edit set to true. The second is renamed and the third deleted below.
     */
    private static final String MEMBERS = "[{\"pid\":\"20001\",\"name\":\"张伟\",\"showFlag\":1,\"isShow\":1,\"idNo\":\"110105198503074512\",\"edit\":true},"
            + "{\"pid\":\"20002\",\"name\":\"李秀英\",\"showFlag\":0,\"isShow\":1,\"edit\":false},"
            + "{\"pid\":\"20003\",\"name\":\"王芳\",\"showFlag\":0,\"isShow\":1,\"edit\":false}]";

    private ApiServer server;
    private MemberManageActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        Context app = MainApplication.getAppContext();
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\",\"currentPid\":\"20001\",\"currentName\":\"张伟\"}", User.class));
        SharedPreferencesUtils.put(app, "ticket", "tk-3e8d1f60b9a2");
        // the member list as the server keeps it and the app caches it after login
        server.putData("/app/user/getAttentions", MEMBERS);
        CacheUtils.saveAttentionList(app, new ArrayList<>(JSON.parseArray(MEMBERS, Attention.class)));
        activity = Robolectric.buildActivity(MemberManageActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listView);
        // The wait covers three member rows plus the add row, so the adapter has laid out its
        // views before rows are read by index.
        TestApp.waitFor(() -> list.getChildCount() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_unbindName)).getText().toString();
    }

    @Test
    public void membersAreListedRenamedAndDeletedAndTheReloadedListKeepsBoth() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // reloads the members after a delete
        // Awaiting /app/checkDevice confirms the main screen has started talking to the server
        // before the list is changed.
        assertEquals("/app/checkDevice", server.awaitRequest("/app/checkDevice", 5000).getPath());
        assertEquals("张伟", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bindName)).getText().toString());
        // The 18-character ID number is masked to its first four and last four digits with ten
        // asterisks between.
        assertEquals("1101**********4512", ((TextView) list.getChildAt(0).findViewById(R.id.tv_idNo)).getText().toString());
        assertEquals("李秀英", name(1));

        // Row 1 is the second member, and clicking it starts the edit screen for that member.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent amend = shadowOf(activity).getNextStartedActivity();
        AmendMemberInfoActivity editor = Robolectric.buildActivity(AmendMemberInfoActivity.class, amend).setup().get();
        assertEquals("李秀英", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText("李秀兰");
        editor.findViewById(R.id.title_tv_right).performClick();
        TestApp.waitFor(editor::isFinishing);
        // The rename is sent with the new name and the edited member's pid.
        assertEquals("李秀兰", server.lastRequest("/app/patient/update").getParam("patientName"));
        assertEquals("20002", server.lastRequest("/app/patient/update").getParam("pid"));
        // The editor's own result intent is fed back, as the system would do, so the list row
        // updates to the new name.
        shadowOf(activity).receiveResult(amend, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        TestApp.waitFor(() -> "李秀兰".equals(name(1)));

        activity.findViewById(R.id.title_btn_right).performClick();
        // In edit mode the delete box shows on row 2, while row 0, the current member, keeps it
        // invisible.
        TestApp.waitFor(() -> list.getChildAt(2).findViewById(R.id.cb_delete).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.cb_delete).getVisibility());
        list.getChildAt(2).findViewById(R.id.cb_delete).performClick();
        activity.findViewById(R.id.tv_deleteMember).performClick();
        // This snapshot of the cache is taken before the delete is confirmed, so the later change
        // can be detected.
        ArrayList<Attention> cached = CacheUtils.loadAttentionList(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Three items after the delete: two members plus the add row.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
        // The delete request carries the user id and the list of checked pids, here only 20003.
        assertEquals(JSON.parseObject("{\"userId\":\"10086\",\"pids\":[\"20003\"]}"), server.lastRequest("/app/patient/delete").getJsonBody());
        // The cache drops the deleted member at once, leaving two.
        assertEquals(2, CacheUtils.loadAttentionList(activity).size());
        // Leaving edit mode after the delete hides the delete button.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_deleteMember).getVisibility());
        // The main screen's reload replaces the cached list; the server kept the new name and not the deleted member.
        TestApp.waitFor(() -> CacheUtils.loadAttentionList(main) != cached);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("李秀兰", ((Attention) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void theFooterOpensAddMemberWhichPostsTheNameAndTheReloadedListShowsIt() {
        // The main screen below, which reloads the members when they change; the server then lists the new one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 3, after the last member, opens AddMemberActivity.
        list.getChildAt(3).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        AddMemberActivity adder = Robolectric.buildActivity(AddMemberActivity.class, add).setup().get();
        // An empty name is refused with a toast before anything is posted.
        adder.findViewById(R.id.title_tv_right).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) adder.findViewById(R.id.et_name)).setText("张小红");
        adder.findViewById(R.id.title_tv_right).performClick();
        TestApp.waitFor(adder::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The add call is a POST whose fields are checked as request parameters, not as a JSON
        // body.
        ApiServer.Request request = server.lastRequest("/app/patient/add");
        assertEquals("POST", request.getMethod());
        assertEquals("10086", request.getParam("userId"));
        assertEquals("张小红", request.getParam("patientName"));
        assertTrue(shadowOf(adder).getResultCode() == Activity.RESULT_OK);

        // Five items and five child views: four members plus the add row, with the new member at
        // index 3.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 5 && list.getChildCount() == 5);
        assertEquals("张小红", name(3));
        // The main screen's reload caches all four members.
        assertEquals(4, CacheUtils.loadAttentionList(main).size());
    }
}
