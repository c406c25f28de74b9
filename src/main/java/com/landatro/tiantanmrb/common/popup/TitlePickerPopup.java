/*
 * A picker popup with one wheel holding four fixed doctor titles. The constructor sizes the window
 * from the caller's width and height, inflates the shared wheel layout and calls initViews.
 * initViews fills the first wheel with the titles and wires submit to report the selected title
 * before dismissing. showAtAnchor records the anchor's screen bounds but always shows the popup at
 * the bottom of the anchor's window.
 */
package com.landatro.tiantanmrb.common.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.view.wheelView.WheelView;
import com.landatro.tiantanmrb.common.view.wheelView.adapter.ArrayWheelAdapter;

import java.util.ArrayList;

public class TitlePickerPopup extends PopupWindow {

    private String[][] columns;
    /**
     * Package-visible so same-package code can assign it directly, as setSubmitListener does.
     */
    SubmitListener submitListener;
    protected final int visibleItemCount = 10;
    private Context context;
    /**
     * features
     */
    private int screenWidth;
    private int screenHeight;
    private Rect anchorRect = new Rect();
    /**
     * Reused buffer that getLocationOnScreen fills with the anchor's x and y.
     */
    private final int[] location = new int[2];
    private int gravity = Gravity.BOTTOM;
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Wheel position i maps to titles[i]; e.g. position 2 submits "副主任医师".
     */
    private String[] titles = new String[] {"住院医师","主治医师","副主任医师","主任医师"};
    private ListView listView;

    /**
     * width and height go to the window unchanged, so they are pixels or LayoutParams constants
     * such as MATCH_PARENT.
     */
    public TitlePickerPopup(Context context, int width, int height) {
        this.context = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());

        View viewContent = LayoutInflater.from(context).inflate(R.layout.col_num_view, null);
        this.setContentView(viewContent);

        setAnimationStyle(R.style.bottomToTopAnim);

        initViews();
    }

    /**
     * Copies only the outer array; each inner column array is shared with the caller.
     */
    public void setColumns(String[]... columns) {
        int column = columns.length;
        this.columns = new String[column][];
        for (int i = 0; i < columns.length; i++) {
            this.columns[i] = columns[i];
        }
    }

    /**
     * Defaults to full width and content height.
     */
    public TitlePickerPopup(Context context) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initViews() {
        // Only touches that reach the root view itself dismiss the picker; returning false lets
        // the event continue.
        this.getContentView().findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        // colFirst is captured by the submit listener below, so it must not be reassigned.
        WheelView colFirst = (WheelView) getContentView().findViewById(R.id.col_first);
        colFirst.setVisibility(View.VISIBLE);

        ArrayWheelAdapter<String> nameAdapter = new ArrayWheelAdapter<String>(context, titles);
        colFirst.setViewAdapter(nameAdapter); // 设置wheel组件的适配器

        TextView submit = (TextView) getContentView().findViewById(R.id.submit);
        submit.setClickable(true);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (submitListener != null) {
                    // The title is read before dismiss, the reverse of the department picker's
                    // order.
                    String title = titles[colFirst.getCurrentItem()];
                    submitListener.onSubmit(title);
                }
                dismiss();
            }
        });
    }

    public void showAtAnchor(View anchorView) {
        anchorView.getLocationOnScreen(location);
        // anchorRect holds the anchor's on-screen bounds; e.g. a 200x50 view at (40,300) gives
        // left 40, top 300, right 240, bottom 350.
        anchorRect.set(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        // gravity is BOTTOM with zero offsets, so the anchor only supplies the window and the
        // popup sits at the bottom of it.
        showAtLocation(anchorView, gravity, 0, 0);
    }

    public SubmitListener getSubmitListener() {
        return submitListener;
    }

    public void setSubmitListener(SubmitListener sumbitClickListener) {
        this.submitListener = sumbitClickListener;
    }

    public interface SubmitListener {
        void onSubmit(String title);
    }

}
