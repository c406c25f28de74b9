/*
 * Checks that the manifest routes the rong subconversationlist Uri to SubConversationListActivity,
 * then builds the activity with that Intent. It then verifies the title, the first consult page
 * request for user u1 and the seeded doc70 chat as the first row. Finally it checks that the left
 * title button finishes the activity. The test itself starts the server and builds the controller,
 * both of which tearDown needs.
 */
package com.landatro.tiantanmrb.rcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.rcloud.activity.SubConversationListActivity;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The sub-list shows the consult title, loads the user's consults and lists the chats of its type. */
@RunWith(RobolectricTestRunner.class)
public class SubConversationListActivityTest {

    private ApiServer server;
    private ActivityController<SubConversationListActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void showsTitleLoadsConsultsAndListsChats() {
        server = ConsultTestSupport.startServer();
        // A private message from doc70 gives the list one conversation, whose row text must start
        // with doc70.
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "doc70", "doc70",
                TextMessage.obtain("您好"), null);
        // RongIM opens the sub-list through this Uri; the manifest routes it to the activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.landatro.tiantanmrb/subconversationlist?type=private"));
        // resolveActivity consults the manifest's intent filters, so this fails if the Uri is no
        // longer routed to the activity.
        ResolveInfo host = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SubConversationListActivity.class.getName(), host.activityInfo.name);
        controller = Robolectric.buildActivity(SubConversationListActivity.class, intent).setup();
        SubConversationListActivity activity = controller.get();

        assertEquals("我的咨询", ((TitleBarView) activity.findViewById(R.id.title_bar)).getCenterTitle().getText().toString());
        // Waits for the consult page request with a 5000 limit; a null result means the request
        // never arrived.
        ApiServer.Request request = server.awaitRequest("/consult/order/getconsultpagebyuserid", 5000);
        assertNotNull(request);
        assertEquals("u1", request.getParam("userId"));
        assertEquals("1", request.getParam("pageNo"));
        // The conversation list is the root view of the activity's first fragment.
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        // Needs both an adapter count and a laid-out child, since getChildAt only returns rows
        // that have been laid out.
        TestApp.waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("doc70"));

        // The left title button must finish the activity.
        activity.findViewById(R.id.title_btn_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
