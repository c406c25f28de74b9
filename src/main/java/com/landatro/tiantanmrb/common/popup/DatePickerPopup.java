/*
 * Shows a popup with three wheels for year, month and day and reports the picked date to a
 * listener when the submit view is tapped. The constructor sets the wheels to today. Every scroll
 * on any wheel runs updateDateFromWheels, which rebuilds the day list for the chosen month and
 * rewrites selectedDate, and setDate moves the wheels through the same method. A year wheel index
 * counts from the current year minus baseYearOffset, so index baseYearOffset is the current year.
 */
package com.landatro.tiantanmrb.common.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.view.wheelView.OnWheelChangedListener;
import com.landatro.tiantanmrb.common.view.wheelView.WheelView;
import com.landatro.tiantanmrb.common.view.wheelView.adapter.NumericWheelAdapter;
import com.landatro.tiantanmrb.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * <p/>
 * 年月日选择器，年份范围是当前年份及其之前的100年，默认选中当前日期
 */
public class DatePickerPopup extends PopupWindow implements View.OnClickListener {
    /**
     * With 100 the year wheel holds 101 years: index 0 is the current year minus 100 and index 100
     * is the current year.
     */
    private static int baseYearOffset = 100; // 偏移量，用于计算年份范围是当前时间基础上减去该偏移量

    private DateSubmitListener submitListener;

    private View contentView;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private TextView submitButton;

    private Context context;

    private DateWheelAdapter monthAdapter;
    private DateWheelAdapter yearAdapter;
    /**
     * Replaced by a new adapter on every updateDateFromWheels call, sized to the days of the
     * chosen month.
     */
    private DateWheelAdapter dayAdapter;

    /**
     * 选中的年份、月份和天，按照0开始计算
     */
    private int selectedYear = 0;
    private int selectedMonth = 0;
    private int selectedDay = 0;

    private String[] dateParts;
    /**
     * Month and day are not zero-padded, and this string is what onClick hands to
     * DateUtil.reformatDate.
     */
    private String selectedDate; // 选中的日期，格式 yyyy-m-d

    /**
     * Holds contentView as its only child and becomes the popup's content; flipping starts in
     * showAtLocation.
     */
    private ViewFlipper viewFlipper;

    public DatePickerPopup(Context ctx) {
        super(ctx);

        context = ctx;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's own layout_ attributes are ignored.
        contentView = inflater.inflate(R.layout.popup_date_select, null);

        viewFlipper = new ViewFlipper(context);
        viewFlipper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        yearWheel = (WheelView) contentView.findViewById(R.id.year);
        monthWheel = (WheelView) contentView.findViewById(R.id.month);
        dayWheel = (WheelView) contentView.findViewById(R.id.day);
        submitButton = (TextView) contentView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        final Calendar calendar = Calendar.getInstance();
        // Shared by all three wheels; it reads the wheels' current items rather than the old and
        // new values it is passed.
        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDateFromWheels(yearWheel, monthWheel, dayWheel);
            }
        };

        int curYear = calendar.get(Calendar.YEAR);
        if (selectedDate != null && selectedDate.contains("-")) {
            // 从给定的年份开始查找，需要进行偏移计算
            String[] parts = selectedDate.split("-");
            selectedYear = curYear - Integer.parseInt(parts[0]) + baseYearOffset;
            selectedMonth = Integer.parseInt(parts[1]) - 1;
            selectedDay = Integer.parseInt(parts[2]) - 1;
        } else {
            // Today's date: index baseYearOffset is the current year, Calendar.MONTH is already
            // 0-based, and the day moves to 0-based, so the 15th becomes index 14.
            selectedYear = baseYearOffset;
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        }

        // The month wheel shows 1 to 12, so index 0 is January, matching Calendar.MONTH.
        monthAdapter = new DateWheelAdapter(context, 1, 12, selectedMonth);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(selectedMonth);
        monthWheel.addChangingListener(changedListener);

        yearAdapter = new DateWheelAdapter(context, curYear - baseYearOffset, curYear, selectedYear);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(selectedYear);
        yearWheel.addChangingListener(changedListener);

        // The day list for the chosen year and month is built first, so that
        // setCurrentItem(selectedDay) has the month's full range. The second call then clamps the
        // day and writes selectedDate.
        updateDateFromWheels(yearWheel, monthWheel, dayWheel);
        dayWheel.setCurrentItem(selectedDay);
        updateDateFromWheels(yearWheel, monthWheel, dayWheel);
        dayWheel.addChangingListener(changedListener);

        viewFlipper.addView(contentView);
        // The interval is 100 * 60 * 1000 = 6,000,000 ms, and the flipper holds only contentView.
        viewFlipper.setFlipInterval(100 * 60 * 1000);
        setContentView(viewFlipper);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        // The window background is transparent; only the wheels are painted white.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        int bgColor = context.getResources().getColor(android.R.color.white);
        yearWheel.setBackgroundColor(bgColor);
        monthWheel.setBackgroundColor(bgColor);
        dayWheel.setBackgroundColor(bgColor);

        this.setBackgroundDrawable(dw);
        this.update();
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The constructor sets the flip interval, but flipping starts only here, once the popup is
        // shown.
        super.showAtLocation(parent, gravity, x, y);
        viewFlipper.startFlipping();
    }

    /**
     * 根据选择器中的内容更新天数列表和选中的日期
     *
     * @param yearWheel
     * @param monthWheel
     * @param dayWheel
     */
    private void updateDateFromWheels(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        Calendar calendar = Calendar.getInstance();
        // Maps the year index back to a year: index 100 gives the current year, and index 70 gives
        // the current year minus 30.
        int baseYear = calendar.get(Calendar.YEAR) - (baseYearOffset - yearWheel.getCurrentItem());
        // The day is set to 1 before the year and month. Otherwise the lenient Calendar could roll
        // over: on the 31st, switching to a 30-day month would land in the next month and give the
        // wrong maximum.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, baseYear);
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        // Leap years are counted, so February gives 29 in a leap year and 28 otherwise.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The current argument is always 0 here, because the day was just set to 1.
        dayAdapter = new DateWheelAdapter(context, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayWheel.setViewAdapter(dayAdapter);

        // Keeps the day inside the new month: index 30 (the 31st) in a 30-day month gives min(30,
        // 31) = 30, which is index 29.
        int curDay = Math.min(maxDays, dayWheel.getCurrentItem() + 1);
        dayWheel.setCurrentItem(curDay - 1, true);

        int years = calendar.get(Calendar.YEAR);
        // Month and day get +1 back to calendar numbering, for example year-2-9.
        selectedDate = years + "-" + (monthWheel.getCurrentItem() + 1) + "-" + (dayWheel.getCurrentItem() + 1);
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener runs; with no listener set, a tap only dismisses.
        dismiss();
        if (submitListener != null) {
            String ageStr = DateUtil.reformatDate(selectedDate);
            submitListener.onSubmit(ageStr);
        }
    }

    /**
     * Numeric items in size-24 sans-serif text; currentValue keeps the selection passed in, and
     * currentIndex keeps the last index whose text was requested.
     */
    private class DateWheelAdapter extends NumericWheelAdapter {
        int currentIndex;
        int currentValue;

        public DateWheelAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(24);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            currentIndex = index;
            return super.getItemText(index);
        }
    }

    /**
     * 设置默认日期
     *
     * @param date
     */
    public void setDate(Date date) {
        // The wheels are moved to the given date, and selectedDate is then rebuilt from them.
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        // The index is the date's year minus (curYear - baseYearOffset), so a date 30 years back
        // gives 70; only the last 100 years and the current one fall in 0..100.
        yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - (curYear - baseYearOffset));
        monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        // Same order as the constructor: the day list is rebuilt for the new month before the day
        // is set.
        updateDateFromWheels(yearWheel, monthWheel, dayWheel);
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        updateDateFromWheels(yearWheel, monthWheel, dayWheel);
    }

    /**
     * Receives the reformatted date text on submit.
     */
    public interface DateSubmitListener {
        void onSubmit(String dateText);
    }

    public DateSubmitListener getOnSubmitListener() {
        return submitListener;
    }

    public void setOnSubmitListener(DateSubmitListener onSubmitInterface) {
        this.submitListener = onSubmitInterface;
    }
}
