/*
 * Tests the consult evaluation screen against the consult test server. Every test opens the
 * activity through start(), always with the same extraParam naming bill b20 and doctor doc20. The
 * screen looks up an existing vote at VOTE and, when there is none, lets the user pick a score and
 * write text to post to SAVE. One test stubs a saved vote and expects it read-only. The other
 * checks the refusal of an empty vote, the posted fields, result code 102, and a reopen that shows
 * the saved vote read-only.
 */
package com.landatro.tiantanmrb.rcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.rcloud.activity.ConsultVoteActivity;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsultVoteActivityTest {

    private static final String VOTE = "/consult/order/getvotebyconsultid";
    private static final String SAVE = "/consult/order/savevote";
    private ApiServer server;

    @Before
    public void setUp() {
        server = ConsultTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The consult's vote is shown read-only. */
    @Test
    public void existingVoteIsShownReadOnly() {
        // The edit box is expected to show content without its leading contentAttach text "A".
        server.putData(VOTE, "{\"score\":\"4\",\"contentAttach\":\"A\",\"content\":\"A回复很详细\"}");
        ConsultVoteActivity activity = start();
        EditText edit = (EditText) activity.findViewById(R.id.id_edit);
        TestApp.waitFor(() -> "回复很详细".equals(edit.getText().toString()));
        assertEquals("b20", server.lastRequest(VOTE).getParam("consultBillId"));
        // Read-only means the text box cannot take focus and the rating bar takes no clicks.
        assertFalse(edit.isFocusable());
        assertFalse(activity.findViewById(R.id.ratingBar).isClickable());
    }

    /** With no vote yet, an empty one is refused; a score and a text are posted and the screen closes with 102. */
    @Test
    public void newVoteNeedsScoreAndIsPosted() throws InterruptedException {
        ConsultVoteActivity activity = start();
        TestApp.waitFor(() -> server.lastRequest(VOTE) != null);
        TestApp.waitFor(() -> true);

        // With no score and no text, the submit shows a toast and sends nothing to SAVE.
        activity.findViewById(R.id.title_tv_right).performClick();
        assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest(SAVE));

        View ratingBar = activity.findViewById(R.id.ratingBar);
        // The touch x sits 3.5 star-widths in, inside the fourth star: with a 200 px bar, x = 140,
        // between the fourth star's bounds of 120 and 160, which yields the score 4 asserted
        // below.
        float fourthStar = ratingBar.getWidth() * 3.5f / 5;
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at that x (y 5, meta state 0) is enough for the rating bar to set its
        // rating.
        ratingBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, fourthStar, 5, 0));
        ((EditText) activity.findViewById(R.id.id_edit)).setText("回复很及时");
        Thread.sleep(1100); // the submit button takes one tap a second
        activity.findViewById(R.id.title_tv_right).performClick();
        // The activity finishes only after the save succeeds, so this also waits for the SAVE
        // response.
        TestApp.waitFor(activity::isFinishing);

        JSONObject body = (JSONObject) server.lastRequest(SAVE).getJsonBody();
        assertEquals(4, body.getIntValue("score"));
        assertEquals("回复很及时", body.getString("content"));
        // remarkObjId and remarkedPersonId are taken from consultBillId and doctorUserId in the
        // extraParam.
        assertEquals("b20", body.getString("remarkObjId"));
        assertEquals("doc20", body.getString("remarkedPersonId"));
        assertEquals(102, shadowOf(activity).getResultCode());

        // Opened again, the consult's evaluation is the one saved, shown read-only.
        EditText reopened = (EditText) start().findViewById(R.id.id_edit);
        // Each opening makes one VOTE request, so two means the reopened screen has asked again;
        // the edit box losing focusability shows the saved vote came back.
        TestApp.waitFor(() -> server.getRequests(VOTE).size() == 2 && !reopened.isFocusable());
    }

    /**
     * extraParam is one JSON string rather than separate extras; its userId u1 matches the user
     * that ConsultTestSupport logs in.
     */
    private static ConsultVoteActivity start() {
        Intent intent = new Intent().putExtra("extraParam",
                "{\"consultBillId\":\"b20\",\"doctorUserId\":\"doc20\",\"userId\":\"u1\",\"hospitalNo\":\"H1\"}");
        return Robolectric.buildActivity(ConsultVoteActivity.class, intent).setup().get();
    }
}
