/*
 * A two-column wheel picker for choosing a department. The first wheel lists the keys of the
 * supplied map, and the second lists the Dict children of the selected key. The constructor sets
 * up a full-width window and inflates the wheel layout, then initViews fills the first wheel,
 * links the second wheel and wires the submit button. Each change on the first wheel rebuilds the
 * second wheel through linkWheels. Submit dismisses the window and passes the selected child Dict
 * to the SubmitListener, while a touch on the root view only dismisses it.
 */
package com.landatro.tiantanmrb.common.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.view.wheelView.OnWheelChangedListener;
import com.landatro.tiantanmrb.common.view.wheelView.WheelView;
import com.landatro.tiantanmrb.common.view.wheelView.adapter.ArrayWheelAdapter;
import com.landatro.tiantanmrb.mr.adapter.DictWheelAdapter;
import com.landatro.tiantanmrb.others.vo.Dict;
import com.landatro.tiantanmrb.util.Validator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptPickerPopup extends PopupWindow implements View.OnClickListener {

    private SubmitListener submitListener;
    /**
     * features
     */
    private int gravity = Gravity.BOTTOM;
    private String[] deptNames;
    /**
     * Maps a parent department name to its child entries. The constructor replaces this empty map
     * with the caller's map, held by reference.
     */
    private Map<String, List<Dict>> deptMap = new HashMap<>();

    /**
     * views
     */
    private WheelView firstWheel;
    private WheelView secondWheel;
    private TextView titleView;
    private int screenWidth;
    private int screenHeight;
    private Context context;


    public DeptPickerPopup(Context context, Map<String, List<Dict>> deptMap) {
        super(context);
        this.context = context;
        this.deptMap = deptMap;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // This background is later replaced by the transparent ColorDrawable set at the end of
        // initViews.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.bottomToTopAnim);

        View viewContent = LayoutInflater.from(context).inflate(R.layout.col_num_view, null);
        this.setContentView(viewContent);

        initViews();
    }

    private void initViews() {
        // Any change of the first wheel reloads the second wheel with the new parent's children
        // and moves it back to the first child.
        OnWheelChangedListener lis = new OnWheelChangedListener() { // 监听器

            @Override
            public void onChanged(WheelView wheel,
                          int oldValue, int newValue) {

                linkWheels(firstWheel, secondWheel);
            }

        };
        View rootView = getContentView().findViewById(R.id.root_view);
        // This fires only for touches that no child consumes. The popup closes, and returning
        // false lets the event carry on.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        // wheels
        deptNames = Validator.toStringArray(deptMap.keySet());
        firstWheel = (WheelView) getContentView().findViewById(R.id.col_first);
        firstWheel.setVisibility(View.VISIBLE);
        firstWheel.setViewAdapter(new ArrayWheelAdapter<>(context, deptNames)); // 设置wheel组件的适配器
        // Starting at 0 means the linkWheels call below shows the first key's children.
        firstWheel.setCurrentItem(0);
        firstWheel.addChangingListener(lis);
        secondWheel = (WheelView) getContentView().findViewById(R.id.col_second);
        secondWheel.setVisibility(View.VISIBLE);
        // The first fill of the second wheel must come after deptNames and the first wheel's
        // current item are set, because linkWheels reads both.
        linkWheels(firstWheel, secondWheel);
        firstWheel.setVisibleItems(8);
        secondWheel.setVisibleItems(8);

        TextView submit = (TextView) getContentView().findViewById(R.id.submit);
        submit.setClickable(true);
        submit.setOnClickListener(this);
        // transparent background
        final ColorDrawable dw = new ColorDrawable(0x00000000);
        firstWheel.setBackgroundColor(context.getResources().
                getColor(android.R.color.white));
        secondWheel.setBackgroundColor(context.getResources().
                getColor(android.R.color.white));
        setBackgroundDrawable(dw);
    }

    private void linkWheels(final WheelView firstDept, WheelView secondDept) {
        // Returns without touching the second wheel when the index is out of range; e.g. an empty
        // map gives length 0 and index 0, so the second wheel gets no adapter.
        if (deptNames == null || firstDept == null || deptNames.length <= firstDept.getCurrentItem()) {
            return;
        }
        String deptName = deptNames[firstDept.getCurrentItem()];
        // This is null if the key has no entry, and it is handed to the adapter as is.
        List<Dict> children = deptMap.get(deptName);
        // second wheel
        DictWheelAdapter deptChooseAdapter = new DictWheelAdapter(context, children);
        secondDept.setViewAdapter(deptChooseAdapter);
        // Resetting to 0 keeps the index valid for the new list; e.g. an old position 5 would be
        // past the end of a three-item list.
        secondDept.setCurrentItem(0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first does not clear the wheels' positions, so the reads below still see the
        // user's choice.
        dismiss();
        if (submitListener != null) {
            // Example: the first wheel at 1 selects deptNames[1], its child list is looked up, and
            // the second wheel's position picks the Dict, e.g. index 2 gives the third child.
            String fd = deptNames[firstWheel.getCurrentItem()];
            int childPos = secondWheel.getCurrentItem();
            List<Dict> childs = deptMap.get(fd);
            Dict dict = childs.get(childPos);
            submitListener.onSubmit(dict);
        }

    }

    public SubmitListener getSubmitListener() {
        return submitListener;
    }

    public void setSubmitListener(SubmitListener onSubmitInterface) {
        this.submitListener = onSubmitInterface;
    }

    public interface SubmitListener {
        void onSubmit(Dict dept);
    }
}
