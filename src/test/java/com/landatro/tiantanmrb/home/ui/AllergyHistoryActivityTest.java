/*
 * Exercises the allergy history screen against the ApiServer from TestApp, with a user saved as
 * the current patient. setUp opens the screen once and waits until the allergy dictionary, type
 * "3", is stored through DbManager, so each test opens the screen again with that dictionary
 * already present. One test ticks a dictionary tag, unties two existing tags, searches, creates
 * tags and checks the body posted to /app/tags/stick; the other opens in local mode and checks
 * that the chosen tags come back in the result intent with no post.
 */
package com.landatro.tiantanmrb.home.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.db.DbManager;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.landatro.tiantanmrb.home.vo.HealthArchives;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AllergyHistoryActivityTest {

    private ApiServer server;

    @Before
    public void setUp() {
        // The server must be up before the screen opens, because opening it requests the
        // dictionary.
        server = TestApp.startServer();
        // currentPid is what the stick request later posts as pid, and currentName fills the
        // heading asserted in the first test.
        MainApplication.saveUser(JSON.parseObject("{\"userId\":\"10086\",\"currentPid\":\"20001\",\"currentName\":\"张伟\"}", User.class));
        // an empty dictionary is synced (the allergy one) when the screen opens
        Robolectric.buildActivity(AllergyHistoryActivity.class).setup();
        // Polls the database for type "3" rows, so the tests below open the screen only after the
        // dictionary is stored.
        TestApp.waitFor(() -> !DbManager.getInstance(MainApplication.getAppContext()).getDictsByType("3").isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the first child whose text equals tag; every child is assumed to be a TextView, and
     * an AssertionError reports a tag that is not shown.
     */
    private static void tap(TagGroup group, String tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tag.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    /**
     * Types a name that the search cannot find, checks that the first result row offers to create
     * it, and clicks that row with a null view and id 0.
     */
    private static void create(AllergyHistoryActivity activity, String name) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(name, false);
        ListView results = (ListView) activity.findViewById(R.id.sv_list);
        assertEquals("没有包含\"" + name + "\"的过敏史，点击创建", results.getAdapter().getItem(0));
        results.performItemClick(null, 0, 0);
    }

    @Test
    public void tickedSearchedAndCreatedTagsArePostedWithTheRemovedOnes() {
        // Two allergies already exist, with reIds R9 and R8; they are passed in as the
        // healthArchives extra.
        HealthArchives archives = JSON.parseObject("{\"allergic\":[{\"reId\":\"R9\",\"tagName\":\"磺胺类\"},{\"reId\":\"R8\",\"tagName\":\"花粉\"}]}", HealthArchives.class);
        Intent intent = new Intent(MainApplication.getAppContext(), AllergyHistoryActivity.class).putExtra("healthArchives", archives);
        ActivityController<AllergyHistoryActivity> controller = Robolectric.buildActivity(AllergyHistoryActivity.class, intent).setup();
        AllergyHistoryActivity activity = controller.get();
        TagGroup mine = (TagGroup) activity.findViewById(R.id.allergic_taggroup_private);
        TagGroup dictionary = (TagGroup) activity.findViewById(R.id.allergic_taggroup_public);
        assertEquals("张伟的过敏史", ((TextView) activity.findViewById(R.id.tv_allergy_private)).getText().toString());
        assertEquals("青霉素", ((TextView) dictionary.getChildAt(0)).getText().toString());

        // Tapping a dictionary tag adds it to the user's group, and tapping the user's own tags
        // removes them, as the final group and the posted body show.
        tap(dictionary, "青霉素");
        tap(mine, "磺胺类");
        tap(mine, "花粉");
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("qm", false);
        assertEquals("青霉素", ((ListView) activity.findViewById(R.id.sv_list)).getAdapter().getItem(0));
        // The second existing tag was removed just above; creating it again returns it to the
        // group, and it then appears in neither the posted additions nor the removals.
        create(activity, "花粉");
        create(activity, "芒果");
        // Group order is the dictionary tag first, then the created tags in the order they were
        // made.
        assertArrayEquals(new String[]{"青霉素", "花粉", "芒果"}, mine.getTags());

        activity.findViewById(R.id.title_btn_right).performClick();
        TestApp.waitFor(activity::isFinishing);
        // In server mode the screen finishes with 4130 only after the post; local mode finishes
        // with 4120.
        assertEquals(4130, shadowOf(activity).getResultCode());
        ApiServer.Request stick = server.lastRequest("/app/tags/stick");
        assertEquals("20001", JSON.parseObject(stick.getBody()).getString("pid"));
        JSONArray tags = JSON.parseObject(stick.getBody()).getJSONArray("tags");
        // Worked body: the ticked dictionary tag with operateType 1, the new tag at group index 2
        // (after the dictionary tag at 0 and the re-created tag at 1) with orderNo 2, and the
        // removed R9 with operateType 3; the removed and re-created R8 sends nothing.
        assertEquals(3, tags.size());
        assertEquals("青霉素", tags.getJSONObject(0).getString("tagName"));
        assertEquals(1, tags.getJSONObject(0).getIntValue("operateType"));
        assertEquals("芒果", tags.getJSONObject(1).getString("tagName"));
        assertEquals(2, tags.getJSONObject(1).getIntValue("orderNo"));
        assertEquals("R9", tags.getJSONObject(2).getString("reId"));
        assertEquals(3, tags.getJSONObject(2).getIntValue("operateType"));
        // The dictionary request was made with type "3", the same key setUp waited on.
        assertEquals("3", server.lastRequest("/app/dict/getDicts").getParam("type"));
    }

    @Test
    public void localModeReturnsTheTagsWithoutARequest() {
        // isRequestServer false turns the submit button into a local return instead of a post.
        Intent intent = new Intent(MainApplication.getAppContext(), AllergyHistoryActivity.class).putExtra("isRequestServer", false);
        AllergyHistoryActivity activity = Robolectric.buildActivity(AllergyHistoryActivity.class, intent).setup().get();
        tap((TagGroup) activity.findViewById(R.id.allergic_taggroup_public), "青霉素");

        activity.findViewById(R.id.title_btn_right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(4120, shadowOf(activity).getResultCode());
        // The result intent carries the tag names as a serializable ArrayList of String under
        // "tags".
        assertEquals(new ArrayList<>(java.util.Collections.singletonList("青霉素")), shadowOf(activity).getResultIntent().getSerializableExtra("tags"));
        // lastRequest returns null when that path was never requested, which is how "no post" is
        // checked.
        assertEquals(null, server.lastRequest("/app/tags/stick"));
    }
}
