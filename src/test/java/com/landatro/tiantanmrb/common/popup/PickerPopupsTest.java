/*
 * Drives the app's picker and menu popups inside a bare Robolectric activity. The test turns their
 * wheels or clicks their items and records what each listener receives in one shared list. The
 * wheel test runs the date, department and title pickers in that order, so indexes 0, 1 and 2 of
 * results belong to them. The menu test runs the operate, photo-action and share popups and
 * compares the whole sequence. Each popup is shown over a plain FrameLayout set as the content
 * view.
 */
package com.landatro.tiantanmrb.common.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.view.wheelView.WheelView;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PickerPopupsTest {

    private Activity activity;
    private View page;
    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new FrameLayout(activity);
        activity.setContentView(page);
    }

    /**
     * Builds a department entry with only its name set, which is enough for the wheels to show it
     * and for the identity check.
     */
    private static Dict dept(String name) {
        Dict dict = new Dict();
        dict.setDictName(name);
        return dict;
    }

    @Test
    public void wheelPickersSubmitTheChosenValue() {
        // Date: February 2023 on the wheels; the day wheel holds 28 days.
        DatePickerPopup datePopup = new DatePickerPopup(activity);
        datePopup.setOnSubmitListener(new DatePickerPopup.DateSubmitListener() {
            @Override
            public void onSubmit(String dateText) {
                results.add(dateText);
            }
        });
        datePopup.showAtLocation(page, Gravity.BOTTOM, 1, 1);
        shadowOf(Looper.getMainLooper()).idle(); // laid out and drawn as on the screen
        View dateView = datePopup.getContentView();
        // The year wheel is offset by curYear - 100, so index 2023 - (curYear - 100) selects 2023;
        // in 2025, for example, that is index 98.
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        ((WheelView) dateView.findViewById(R.id.year)).setCurrentItem(2023 - (curYear - 100));
        ((WheelView) dateView.findViewById(R.id.month)).setCurrentItem(1);
        WheelView dayWheel = (WheelView) dateView.findViewById(R.id.day);
        // Index 27 is the 28th, the last day of February 2023. It is set after the year and month
        // so the day wheel already holds 28 days.
        dayWheel.setCurrentItem(27);
        // Past the 28th: the wheel has no such day and stays (even late in the month).
        dayWheel.setCurrentItem(28);
        assertEquals(27, dayWheel.getCurrentItem());
        dateView.findViewById(R.id.submit).performClick();
        // Submitting also closes the popup.
        assertFalse(datePopup.isShowing());

        // Department: the second wheel follows the first.
        Map<String, List<Dict>> depts = new LinkedHashMap<>();
        depts.put("内科", Arrays.asList(dept("心内科"), dept("消化内科")));
        Dict neuroSurgery = dept("神经外科");
        depts.put("外科", Arrays.asList(dept("普外科"), neuroSurgery));
        DeptPickerPopup deptPopup = new DeptPickerPopup(activity, depts);
        deptPopup.setSubmitListener(new DeptPickerPopup.SubmitListener() {
            @Override
            public void onSubmit(Dict dict) {
                results.add(dict);
            }
        });
        deptPopup.showAtLocation(page, Gravity.BOTTOM, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View deptView = deptPopup.getContentView();
        WheelView second = (WheelView) deptView.findViewById(R.id.col_second);
        // The second column is moved before the first is changed, so the next assert can show that
        // changing the first column resets it to 0.
        second.setCurrentItem(1);
        ((WheelView) deptView.findViewById(R.id.col_first)).setCurrentItem(1);
        assertEquals(0, second.getCurrentItem());
        // Item 1 of the second group is neuroSurgery, which must arrive as the same object.
        second.setCurrentItem(1);
        deptView.findViewById(R.id.submit).performClick();

        // Title.
        TitlePickerPopup titlePopup = new TitlePickerPopup(activity);
        titlePopup.setSubmitListener(new TitlePickerPopup.SubmitListener() {
            @Override
            public void onSubmit(String title) {
                results.add(title);
            }
        });
        titlePopup.showAtLocation(page, Gravity.BOTTOM, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((WheelView) titlePopup.getContentView().findViewById(R.id.col_first)).setCurrentItem(2);
        // Index 2 on the title wheel is expected to submit "副主任医师".
        titlePopup.getContentView().findViewById(R.id.submit).performClick();

        // DateUtil.reformatDate parses with a hidden pattern (EMPTY_PATTERN_C), so the listener gets
        // what the app's own helper makes of the chosen date.
        assertEquals(DateUtil.reformatDate("2023-2-28"), results.get(0));
        // assertSame shows that the listener receives the Dict taken from the map itself.
        assertSame(neuroSurgery, results.get(1));
        assertEquals("副主任医师", results.get(2));
        // Exactly three results: one submit per picker, and nothing extra from the rejected day
        // index.
        assertEquals(3, results.size());
    }

    @Test
    public void menuPopupsHandTheChoiceToTheirListener() {
        MrOperatePopup operatePopup = new MrOperatePopup(activity, 88.5f, 84f);
        operatePopup.setOperateListener(new MrOperatePopup.MrOperateListener() {
            @Override
            public void onEdit() {
                results.add("edit");
            }

            @Override
            public void onDelete() {
                results.add("delete");
            }
        });
        operatePopup.showAtAnchor(page);
        // Delete is clicked first and edit second, which checks both callbacks and their order.
        operatePopup.getContentView().findViewById(R.id.delete).performClick();
        assertFalse(operatePopup.isShowing());
        // Shown again because choosing an item closes the popup.
        operatePopup.showAtAnchor(page);
        operatePopup.getContentView().findViewById(R.id.edit).performClick();

        PhotoActionPopup actionPopup = new PhotoActionPopup(activity);
        actionPopup.setListener(new PhotoActionPopup.PhotoActionListener() {
            @Override
            public void onAction(String action) {
                results.add(action);
            }
        });
        // Each photo-action item hands the listener an action string. The popup is shown again
        // before every click because each click closes it.
        actionPopup.showAtBottom(page);
        actionPopup.getContentView().findViewById(R.id.tv_photo).performClick();
        actionPopup.showAtBottom(page);
        actionPopup.getContentView().findViewById(R.id.tv_camera).performClick();
        actionPopup.showAtBottom(page);
        // Cancel only closes the popup; the final list shows it adds no action.
        actionPopup.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(actionPopup.isShowing());

        SharePopupWindow sharePopup = new SharePopupWindow(activity);
        sharePopup.setItemClickListener(new SharePopupWindow.ShareItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // The share listener receives the clicked view, recorded here by its id.
                results.add(v.getId());
            }
        });
        sharePopup.showAt(page);
        sharePopup.getContentView().findViewById(R.id.tv_share_circle).performClick();
        assertFalse(sharePopup.isShowing());

        // Five entries in click order, with nothing from cancel.
        assertEquals(Arrays.<Object>asList("delete", "edit", "action-gallery", "action-camera", R.id.tv_share_circle),
                results);
    }
}
