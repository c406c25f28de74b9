/*
 * Drives a PullToRefreshExpandableListView in mode BOTH with synthetic touch gestures and records
 * the mode reported at each refresh. A downward pull refreshes from the start and an upward one
 * from the end. A pull made while a refresh is still running is ignored, and a short pull starts
 * nothing.
 */
package com.landatro.tiantanmrb.common.view.refresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    /** A finger put down in the middle of the view and moved by dy in steps, then lifted. */
    private static void pull(ViewGroup view, int dy) {
        // Every event shares the down time t. Moves are 10 ms apart and the finger ends dy from
        // the middle; for example, dy 500 moves 50 px per step.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idled so work posted by the gesture runs before the next pull.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPullFromEitherEndRefreshesWithThatModeUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshExpandableListView listView = new PullToRefreshExpandableListView(activity);
        activity.setContentView(listView);
        // Laid out first, so the getHeight call below is not zero.
        shadowOf(Looper.getMainLooper()).idle();
        final List<PullToRefreshBase.Mode> modes = new ArrayList<>();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                modes.add(refreshView.getCurrentMode());
            }
        });
        // A pull as long as the whole view, meant to pass the refresh threshold in either
        // direction.
        int far = listView.getHeight();

        pull(listView, far);
        pull(listView, -far); // still refreshing: ignored
        // Each refresh has to be completed before a later pull can start another one.
        listView.onRefreshComplete();
        pull(listView, -far);
        listView.onRefreshComplete();
        // A 5 px move is too short to trigger a refresh.
        pull(listView, 5); // too short to refresh

        assertEquals(2, modes.size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, modes.get(0));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, modes.get(1));
    }
}
